/*
 * Fetches the event guide for one cluster id over HTTP and flattens it into a single list of
 * EventDTO. loadEvents builds the address with buildGuideUrl and runs the call synchronously
 * inside suspendCoroutine. It parses the body with an adapter backed by the custom date, zone and
 * extra adapters, then maps the featured, regular and private groups through toEventItem. Before
 * mapping, every parsed response, including the empty fallback guide, clears CachePrefs and writes
 * the cluster group and both upgrade URLs to appInfoProvider.
 */
package app.clusterapi

import app.http.auth.HttpClients
import app.api.ApiEndpoint
import app.net.toLogString
import app.util.AppLog
import com.pritelor.core.http.json.ExtraAdapter
import com.pritelor.core.http.json.ZoneIdJsonAdapter
import com.pritelor.core.http.json.ZonedDateTimeJsonAdapter
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.multievent.data.ClusterEvent
import com.pritelor.multievent.data.ClusterGuide
import com.pritelor.multievent.data.ClusterGuideJsonAdapter
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import com.selbero.azimov.model.CachePrefs
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONException
import java.io.IOException
import java.util.Locale
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

open class DefaultEventApi @JvmOverloads constructor(
    private val appInfoProvider: AppInfoProvider,
    private val baseUrl: String = ApiEndpoint.getBaseUrl(),
    private val okHttpClient: OkHttpClient = HttpClients.ClientBuilder()
        .withDefaultCertificatePins()
        .withApiHeaders(appInfoProvider)
        .build()
) : EventApi {

    /**
     * These adapters let ClusterGuideJsonAdapter resolve the zoned date, zone id and extra field
     * types it meets while parsing.
     */
    private val moshi = Moshi.Builder()
        .add(ZonedDateTimeJsonAdapter())
        .add(ZoneIdJsonAdapter())
        .add(ExtraAdapter())
        .build()

    /**
     * nullSafe turns a literal JSON null body into a null result instead of an error, and that
     * null then reaches the IllegalStateException below.
     */
    private val clusterGuideAdapter: JsonAdapter<ClusterGuide> = ClusterGuideJsonAdapter(moshi).nullSafe()

    /**
     * execute() blocks whichever thread calls loadEvents, since suspendCoroutine does not switch
     * threads; only IOException is caught here, so the IllegalStateException and any rethrown
     * parse error escape to the caller directly.
     */
    override suspend fun loadEvents(cid: String): List<EventDTO> = suspendCoroutine { continuation ->
        try {
            val request = Request.Builder()
                .url(buildGuideUrl(cid))
                .build()
            val response = okHttpClient.newCall(request).execute()
            // use closes the response, and with it the body stream, on every path out of this
            // block.
            response.use {
                AppLog.info(TAG, "Called ${it.request.url.toLogString()}")
                // string() consumes the body, so it is read once here and reused for both the
                // emptiness check and parsing.
                val body = it.body?.string()
                if (it.isSuccessful && !body.isNullOrEmpty()) {
                    val data = try {
                        clusterGuideAdapter.fromJson(body)
                    } catch (exception: Exception) {
                        // Only the three parse and IO failure types fall back to an empty guide;
                        // anything else is rethrown unchanged.
                        if (exception !is JsonDataException && exception !is IOException &&
                            exception !is JSONException) throw exception
                        AppLog.debug(TAG,
                            "An error occurred parsing the cluster call. " +
                                    "Best to check the response.")
                        // A malformed or mismatched body becomes an empty guide, so loadEvents returns an empty
                        // list instead of failing.
                        ClusterGuide(
                            listOf(), listOf(), listOf(), mapOf(), mapOf()
                        )
                    } ?: throw IllegalStateException("No valid cluster call was returned")
                    // The cache is cleared only once a body has been parsed or replaced by the
                    // fallback, never on an HTTP failure.
                    CachePrefs.getInstance().clear()

                    // A missing key passes null through, and any other value is stored as its
                    // toString form.
                    appInfoProvider.setClusterGroup(data.meta["cluster_group"]?.toString())
                    appInfoProvider.setPlayStoreUpgradeUrl(data.app["url_android"]?.toString())
                    appInfoProvider.setAppStoreUpgradeUrl(data.app["url_iphone"]?.toString())
                    val featured = data.featured.map {
                        toEventItem(it, featured = true, withPrivateCodes = false)
                    }
                    val events = data.events.map {
                        toEventItem(it, featured = false, withPrivateCodes = false)
                    }
                    val privateEvents = data.`private`.map {
                        toEventItem(it, featured = false, withPrivateCodes = true, )
                    }
                    // The result keeps group order: all featured events, then regular ones, then
                    // private ones.
                    continuation.resume(featured + events + privateEvents)
                } else {
                    // This branch also covers a successful status with an empty body, so the
                    // caller gets a Throwable carrying only the status message.
                    continuation.resumeWithException(Throwable(it.message))
                }
            }
        } catch (exception: IOException) {
            continuation.resumeWithException(exception)
        }
    }

    private fun buildGuideUrl(
        cid: String
    ): HttpUrl {
        // For example, zh_TW and zh_HK both send "zhhant", zh_CN sends "zhhans", and en_US sends
        // just "en"; any other Chinese locale, such as zh_SG, falls through to "zh".
        val locale = Locale.getDefault()
        val language = when (locale.toString()) {
            "zh_TW", "zh_HK" -> "zhhant"
            "zh_CN" -> "zhhans"
            else -> locale.language
        }
        // addQueryParameter percent-encodes its values, so a cid containing reserved characters is
        // escaped rather than breaking the query.
        return baseUrl.toHttpUrl().newBuilder()
            .addPathSegments("v1/admin/info/cluster/guides/")
            .addQueryParameter("lang", language)
            .addQueryParameter("cid", cid)
            .addQueryParameter("legacy", "0")
            .addQueryParameter("method", "pid_featured_category_json")
            .build()
    }

    private fun toEventItem(
        event: ClusterEvent, featured: Boolean, withPrivateCodes: Boolean
    ): EventDTO {
        // A HashSet collapses duplicates. For example, private_code "A" with private_codes ["A",
        // "", "B"] yields {"A", "B"}. Empty strings are dropped, and for non-private groups the
        // set stays empty.
        val privateCodes = HashSet<String>()
        if (withPrivateCodes) {
            val personalCode = event.private_code
            if (!personalCode.isNullOrEmpty()) {
                privateCodes.add(personalCode)
            }
            event.private_codes?.filter { it.isNotEmpty() }?.run {
                privateCodes.addAll(this)
            }
        }
        // The integer flags active, login_required and magic_link_enabled become true for any
        // nonzero value, and accessDate is always left null here.
        return EventDTO(
            id = event.id,
            title = event.title,
            startDateTime = event.start_date_tz,
            endDateTime = event.end_date_tz,
            timeZone = event.tz,
            city = event.city,
            country = event.country,
            latitude = event.gps_lat,
            longitude = event.gps_lng,
            image = event.image_url,
            thumbImage = event.thumb_image,
            backgroundImage = event.background_image_url,
            description = event.description,
            website = event.website,
            venue = event.venue,
            isActive = event.active != 0,
            originalId = event.original_id,
            originalCode = event.original_code,
            registrationLink = event.registration_url,
            passwordResetPageUrl = event.password_reset_page_url,
            authUrl = event.extra?.authUrl,
            authToken = event.extra?.authToken,
            isLoginRequired = event.login_required != 0,
            extra = event.extra?.value,
            isMagicLinkEnabled = event.magic_link_enabled != 0,
            accessDate = null,
            isFeatured = featured,
            privateCode = if (withPrivateCodes) {
                // Unlike the set above, this keeps private_code as given, even when it is empty.
                event.private_code
            } else {
                null
            },
            privateCodes = privateCodes,
            minimumAppVersion = event.min_android_build_version
        )
    }

    companion object {
        private const val TAG = "DefaultEventApi"
    }
}
