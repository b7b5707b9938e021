/*
 * Fetches surveys through a Retrofit SurveyApi that uses Gson conversion and RxJava2 call
 * adapters, then maps the response into one SurveyResult. The result is Success with the data
 * version, flattened links and mapped surveys, or Error when the response has no data. Stream
 * failures are folded into Error items by onErrorReturn rather than passed on as stream errors.
 */
package app.survey3

import app.survey2.SurveyItemMapper
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Remote implementation of [SurveyRepository] that fetches survey data from the server
 * and transforms it into domain models.
 */
class RemoteSurveyRepository(
    private val surveyItemTransformer: SurveyItemMapper,
    okHttpClient: OkHttpClient,
    baseUrl: String
) : SurveyRepository {

    private val retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()

    override fun fetchSurveys(dataVersion: String?): Flowable<SurveyResult> {
        // An empty version becomes null, and Retrofit leaves a null @Query parameter out of the
        // URL, so "" and null send the same request.
        val version = dataVersion?.takeIf { it.isNotEmpty() }
        // A new API proxy is created on every fetch, but the Retrofit instance is built only once
        // per repository.
        return retrofit.create(SurveyApi::class.java)
            .syncSurveys(version)
            .flatMap(::buildSyncResult)
            .onErrorReturn(::toErrorResult)
    }

    private fun buildSyncResult(result: SurveysSyncResponse): Flowable<SurveyResult> =
        when (val data = result.data) {
            null -> missingDataError("No data in survey sync response")
            else -> {
                val version = data.dataVersion
                val surveys = data.surveys
                // The mapping runs on subscription. Flowable.create routes anything thrown here to
                // onError, which then becomes an Error result.
                Flowable.create<SurveyResult>({ emitter ->
                    val transformed = surveys
                        .map { surveyItem -> surveyItem.toSurvey(version, surveyItemTransformer) }
                    // Each link is tagged with its parent survey's id. For example, surveys with 2
                    // and 3 links give one list of 5.
                    val links = surveys
                        .flatMap { surveyItem ->
                            surveyItem.links
                                .map { link -> link.toLink(surveyItem.id) }
                        }
                    emitter.onNext(
                        SurveyResult.Success(
                            version = version,
                            links = links,
                            surveys = transformed
                        )
                    )
                    emitter.onComplete()
                }, BackpressureStrategy.BUFFER)
            }
        }

    private fun toErrorResult(error: Throwable): SurveyResult = SurveyResult.Error(error)

    private fun missingDataError(message: String): Flowable<SurveyResult> =
        Flowable.just(
            SurveyResult.Error(IllegalArgumentException(message))
        )
}
