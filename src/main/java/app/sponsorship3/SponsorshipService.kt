/*
 * Loads sponsorship data for the current cluster, app and event over HTTP and maps it into
 * SponsorshipData with a one-hour expiry. load validates app info, parses the base URL, builds
 * Retrofit around the shared OkHttp client and Gson, then hands the payload to toSponsorshipInfo.
 * Expected failures are logged and yield null.
 */
package app.sponsorship3

import app.http.auth.HttpClients
import app.loading.Loadable
import app.sponsorship.BaseUrlProvider
import app.sponsorship2.SponsorshipData
import app.util.AppLog
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.library.feature.sponsorship.data.remote.eventbase.EventbaseSponsorshipResponse
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal open class SponsorshipService(
    protected val appInfoProvider: AppInfoProvider,
    protected val config: BaseUrlProvider
) : Loadable {
    private val cacheDurationMillis: Long = TimeUnit.HOURS.toMillis(1)

    protected val client: OkHttpClient = HttpClients.ClientBuilder()
        .withApiHeaders(appInfoProvider)
        .withDefaultCertificatePins()
        .build()

    /**
     * Maps camelCase properties to snake_case JSON keys, so altTextColor is read from
     * alt_text_color.
     */
    protected val gson: Gson = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()

    override suspend fun load(): SponsorshipData? {
        val clusterGroup = appInfoProvider.appInfo.clusterGroup
        val appCode = appInfoProvider.appInfo.appCode
        val eventCode = appInfoProvider.appInfo.eventCode
        // An empty string counts as missing, so "" aborts the load just like null.
        if (clusterGroup.isNullOrEmpty() || eventCode.isNullOrEmpty()) {
            AppLog.error(LOG_TAG, "Error when retrieving sponsorship data: No cluster or eventCode found.")
            return null
        }
        // toHttpUrl throws IllegalArgumentException for a malformed URL, which is logged and ends
        // the load with null.
        val httpUrl = try {
            config.getBaseUrl().toHttpUrl()
        } catch (e: IllegalArgumentException) {
            AppLog.errorWithThrowable(LOG_TAG, "Error, invalid base url", e)
            return null
        }
        // Built on each call from the base URL just read, so a changed getBaseUrl value takes
        // effect on the next load.
        val api = Retrofit.Builder()
            .client(client)
            .baseUrl(httpUrl)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
            .create(SponsorshipApi::class.java)
        // Non-2xx replies surface as HttpException and transport failures as IOException; both
        // become null, while any other exception propagates out of load.
        val response: EventbaseSponsorshipResponse? = try {
            api.fetchSponsorship(clusterGroup, appCode, eventCode)
        } catch (e: IOException) {
            AppLog.errorWithThrowable(LOG_TAG, "Error when retrieving sponsorship data", e)
            null
        } catch (e: HttpException) {
            AppLog.errorWithThrowable(LOG_TAG, "Error when retrieving sponsorship data", e)
            null
        }
        return response?.data?.let { toSponsorshipInfo(it) }
    }

    /**
     * Copies the payload into SponsorshipData, replacing a null link with an empty string; an
     * IllegalArgumentException raised while mapping is logged and gives null.
     */
    protected open fun toSponsorshipInfo(data: EventbaseSponsorshipResponse.Data): SponsorshipData? = try {
        val config = SponsorshipData.Config(data.configuration.displayInterval)
        val assets = data.assets.map { asset ->
            SponsorshipData.Asset(
                images = asset.images.map { image ->
                    SponsorshipData.Asset.Image(image.url, image.width, image.height)
                },
                altText = asset.altText,
                altTextColor = asset.altTextColor,
                link = asset.link ?: "",
                color = asset.color
            )
        }
        // Expiry is now plus 3,600,000 ms, e.g. mapped at 1,000 ms it expires at 3,601,000 ms.
        SponsorshipData(config, assets, System.currentTimeMillis() + cacheDurationMillis)
    } catch (e: IllegalArgumentException) {
        AppLog.errorWithThrowable(LOG_TAG, "Error when transforming sponsorship service response", e)
        null
    }

    companion object {
        private const val LOG_TAG = "EventbaseSponsorshipService"
    }
}
