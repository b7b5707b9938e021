/*
 * Serves recommendation filters from the proxy server as a FilterSource. isAvailable checks the
 * sync or only-connections state and the first object type. fetchFilters then launches a coroutine
 * that asks ProxyRecommendationsService for that type and subtype. parseFilter turns each returned
 * entry into an ApiRecommendation or drops it. Results and failures reach the caller only through
 * FilterSource.Callback, on the IO coroutine. toObjectSerial and getConnectionType are open hooks
 * that change how entries are mapped.
 */
package app.proxy.recommendations

import android.util.Log
import app.proxy.ProxyException
import app.proxy.ProxyHttpErrorException
import app.sync.AttendeeApi
import com.pritelor.proxy.AlertPresenter
import com.pritelor.proxy.ErrorMessageResolver
import com.pritelor.proxy.recommendations.ProxyRecommendationsResponse
import com.selbero.azimov.model.Attendee
import com.selbero.azimov.model.Event
import com.selbero.azimov.model.EventType
import config.FavoritesConfig
import app.recommendation2.ApiRecommendation
import app.recommendation2.DefaultApiRecommendation
import app.recommendation2.FilterSource
import app.recommendation2.UnknownSourceException
import com.squareup.moshi.JsonEncodingException
import io.reactivex.Completable
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import recommendation.data.RecommendationObjectType

/**
 * Each collaborator has a default and can be swapped through the constructor; with SupervisorJob,
 * one failed launch does not cancel the scope for later ones.
 */
internal open class ProxyRecommendationsApi(
    private val proxyRecommendationsService: ProxyRecommendationsService = ProxyRecommendationsServiceImpl(),
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob()),
    private val proxyHttpMessageHandler: ErrorMessageResolver = ErrorMessageResolver(),
    private val proxyHelper: AlertPresenter = AlertPresenter(),
) : FilterSource<ProxyRecommendationsResponse.RecommendationsData.Recommendation> {

    override fun isAvailable(recommendationObjectTypes: List<RecommendationObjectType>?): Boolean {
        val hasSyncToken = AttendeeApi.getInstance().hasSyncToken()
        val isOnlyConnectionsEnabled = FavoritesConfig().isOnlyConnectionsEnabled()

        /**
         * Requires a sync token, or only-connections mode without an ("a", "a") object type,
         * and a first object type with a non-blank type and subtype.
         */
        val needed = hasSyncToken || (isOnlyConnectionsEnabled &&
                recommendationObjectTypes?.contains(RecommendationObjectType("a", "a")) != true)

        // Only element 0 is checked, because requestRecommendations sends only that one. A null or
        // empty list gives size 0 and returns false. [("e", " ")] also fails, even with a sync
        // token, because its subtype is blank.
        return needed && (recommendationObjectTypes?.size ?: 0) > 0 &&
               (recommendationObjectTypes?.get(0)?.type?.isNotBlank() == true &&
               recommendationObjectTypes?.get(0)?.subtype?.isNotBlank() == true)
    }

    /**
     * This source builds no tasks: the returned Completable fails with UnknownSourceException once
     * subscribed.
     */
    override fun createTask(
        recommendation: ApiRecommendation,
        refresh: Boolean,
    ): Completable {
        return Completable.error(UnknownSourceException())
    }

    override fun fetchFilters(recommendationObjectTypes: List<RecommendationObjectType>?, callback: FilterSource.Callback) {
        // Checked before launching, so an empty request never reaches the network and the error is
        // reported on the calling thread.
        if (recommendationObjectTypes.isNullOrEmpty()) {
            Log.d(tag, "recommendationObjectTypes are null or empty")
            callback.onError("recommendationObjectTypes are null or empty")
            return
        }
        coroutineScope.launch {
            try {
                val response = requestRecommendations(recommendationObjectTypes)
                // Success needs no error code and non-null data and recommendations. Entries that
                // parseFilter rejects are dropped, so a fully rejected list still reaches
                // onSuccess as an empty list.
                response.takeIf { it.errorCode == null }?.data?.recommendations?.mapNotNull { parseFilter(it) }?.let {
                    callback.onSuccess(it)
                } ?: run {
                    if (response.errorCode != null) {
                        Log.d(tag, "Error ${response.errorCode} returned from the proxy server: ${response.msg}")
                    }
                    // Also reached when the error code is null but data or recommendations are
                    // missing; then only the message or the default text is reported.
                    callback.onError(response.msg ?: "Error returned from the proxy server")
                }
            } catch (e: ProxyException) {
                proxyHelper.showAlert()
                callback.onError("MissingClusterGroupException thrown")
            } catch (e: ProxyHttpErrorException) {
                proxyHttpMessageHandler
                    .showErrorToast(e.requestUrl,
                        e.errorCode,
                        e.writeMethod,
                        e.fallbackErrorMessage)
                callback.onError("HTTP error exception thrown")
            } catch(e : JsonEncodingException) {
                Log.e(tag, "Error when deserializing proxy recommendations response: $e")
                callback.onError(e.message)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.e(tag, "Error when fetching proxy recommendations: $e")
                callback.onError(e.message ?: "Error when fetching proxy recommendations")
            }
        }
    }

    /**
     * Only the first object type is sent; any further entries are ignored.
     */
    private suspend fun requestRecommendations(recommendationObjectTypes: List<RecommendationObjectType>) : ProxyRecommendationsResponse {
        return proxyRecommendationsService.fetchRecommendations(
            recommendationObjectTypes[0].type,
            recommendationObjectTypes[0].subtype,
        )
    }

    /**
     * An unknown type returns an empty string from inside the when, and parseFilter then drops the
     * entry. The three known types resolve a numeric serial through their model lookups.
     */
    protected open fun toObjectSerial(originalSerial: String, recommendationObjectType: RecommendationObjectType): String {
        val serial: Long = when (recommendationObjectType.type) {
            "a" -> Attendee.getSerialByOriginal(originalSerial)
            "e" -> Event.getSerialByName(originalSerial)
            "et" -> EventType.findSerialByName(originalSerial)
            else -> return ""
        }
        return serial.toString()
    }

    override fun parseFilter(proxyReco: ProxyRecommendationsResponse.RecommendationsData.Recommendation): ApiRecommendation? {
        val type = RecommendationObjectType(
            proxyReco.type,
            proxyReco.subtype
        )
        val serial = toObjectSerial(proxyReco.objectId, type)
        // A null return makes mapNotNull in fetchFilters skip this entry.
        if (serial.isEmpty() || "invalid" == type.type) {
            return null
        }
        // The connection type is looked up with the raw objectId, not the resolved serial.
        return DefaultApiRecommendation(
            serial,
            type,
            getConnectionType(proxyReco.objectId, type),
            proxyReco.phrase,
            null
        )
    }

    /**
     * By default every entry gets "connection"; subclasses may override this to vary it per
     * object.
     */
    protected open fun getConnectionType(originalSerial: String, recommendationObjectType: RecommendationObjectType): String {
        return "connection"
    }

    companion object {
        private val TAG = ProxyRecommendationsApi::class.java.simpleName

        private val tag: String
            get() = TAG
    }
}
