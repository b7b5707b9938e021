/*
 * Keeps filter sources keyed by source name and adapts their callback-based fetch into an RxJava
 * Maybe. fetchRecommendations defers building the Maybe so the lookup runs at subscription time,
 * then bounds it with a 30-second timeout. The Maybe completes empty when no source is registered
 * or the source reports itself unavailable for the given types.
 */
package app.recommendation2

import io.reactivex.Maybe
import io.reactivex.MaybeEmitter
import recommendation.data.RecommendationObjectType
import java.util.concurrent.TimeUnit

class DefaultApiRegistry : ApiRegistry {

    /**
     * A plain HashMap with no locking, so registration and lookup from different threads are not
     * coordinated here.
     */
    private val apis = HashMap<String, FilterSource<*>>()

    private fun buildFetchMaybe(
        source: String,
        types: List<RecommendationObjectType>?
    ): Maybe<List<ApiRecommendation>> {
        fun doEmit(emitter: MaybeEmitter<List<ApiRecommendation>>) {
            val api = findApi(source)
            if (api != null && api.isAvailable(types)) {
                api.fetchFilters(types, object : FilterSource.Callback {
                    override fun onSuccess(
                        filters: List<ApiRecommendation>?
                    ) = when (emitter.isDisposed) {
                        true -> Unit
                        else -> emitter.onSuccess(when {
                            // A null list from the source becomes an empty list, so subscribers
                            // see success with no items rather than completion.
                            filters != null -> filters
                            else -> emptyList()
                        })
                    }

                    override fun onError(exName: String?) = when (emitter.isDisposed) {
                        true -> Unit
                        else -> emitter.onError(RecommendationFetchException(exName))
                    }
                })
            } else {
                emitter.onComplete()
            }
        }
        return Maybe.create(::doEmit)
    }

    override fun fetchRecommendations(
        source: String,
        types: List<RecommendationObjectType>?
    ): Maybe<List<ApiRecommendation>> {
        return Maybe.defer { buildFetchMaybe(source, types) }.timeout(30, TimeUnit.SECONDS)
    }

    override fun findApi(source: String) = apis[source]

    override fun registerApi(source: String, api: FilterSource<*>) {
        // The first registration wins: a second call with the same source name leaves the earlier
        // source in place.
        if (!apis.containsKey(source)) apis[source] = api
    }
}
