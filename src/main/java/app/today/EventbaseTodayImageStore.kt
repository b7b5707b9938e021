/*
 * Fetches the today image for the current cluster, app and event as a flow of states, marking
 * whether the data came from the network or from a disk cache. The cache, client and Retrofit
 * instance are created lazily on first use and then reused. Requests pass through
 * CacheFallbackInterceptor, which accepts cached copies up to the refresh interval and retries
 * from cache only when the network attempt fails.
 */
package app.today

import android.content.Context
import app.http.auth.HttpClients
import app.util.AppLog
import com.pritelor.core.model.AppInfoProvider
import feature.today.ui.TodayConfig
import java.io.File
import java.io.IOException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import okhttp3.Cache
import okhttp3.OkHttpClient
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * Loads today images from the eventbase API, keeping responses in a disk cache
 * that is refreshed after the configured interval.
 */
internal class EventbaseTodayImageStore(
    context: Context,
    private val todayConfig: TodayConfig,
    private val appInfoProvider: AppInfoProvider,
    okHttpClientBuilder: OkHttpClient.Builder = HttpClients.ClientBuilder()
        .withApiHeaders(appInfoProvider)
        .withDefaultCertificatePins()
        .createOkHttpBuilder()
) : TodayImageSource {
    /**
     * 1024 × 1024 = 1,048,576 bytes; OkHttp evicts older entries once the directory grows past
     * this.
     */
    private val cache by lazy {
        // limit the amount of images we are storing
        Cache(File(context.cacheDir, "today_cache/"), 1024L * 1024)
    }

    /**
     * Added as an application interceptor, so its cache-control headers are set before the cache
     * is consulted.
     */
    private val client: OkHttpClient by lazy {
        okHttpClientBuilder
            .cache(cache)
            .addInterceptor(CacheFallbackInterceptor(todayConfig))
            .build()
    }

    private val api: Retrofit by lazy {
        Retrofit.Builder()
            .client(client)
            .baseUrl(todayConfig.baseUrl)
            .addConverterFactory(MoshiConverterFactory.create())
            .build()
    }

    /**
     * Retrieves today image data from the eventbase API
     */
    private suspend fun fetchImageFromApi(
        cluster: String,
        appCode: String,
        eventCode: String
    ): TodayImageSource.TodayImageState {
        // Setup service and parameters
        val service = api.create(TodayImageApi::class.java)
        // Returns Response rather than a body, so non-2xx statuses arrive here instead of
        // throwing.
        val response = service.fetchTodayImage(
            cluster = cluster,
            appCode = appCode,
            eventCode = eventCode
        )
        val responseBody = response.body()
        val imageData = responseBody?.data
        return if (response.isSuccessful && imageData != null) {
            // A null networkResponse means the cache answered alone; a 304 means the server
            // confirmed the cached copy.
            val networkResponse = response.raw().networkResponse

            // served from the cache, either directly or after a 304 revalidation
            if (networkResponse == null || networkResponse.code == 304) {
                TodayImageSource.TodayImageState.Cached(imageData)
            } else {
                TodayImageSource.TodayImageState.Network(imageData)
            }
        } else {
            // Non-2xx or missing data, e.g. the 504 OkHttp returns when the only-if-cached
            // fallback finds no entry.
            TodayImageSource.TodayImageState.Error(HttpException(response))
        }
    }

    /**
     * Cold flow: each collection reads app info afresh and normally emits one state, either an
     * error or the fetch result.
     */
    override fun get(): Flow<TodayImageSource.TodayImageState> = flow {
        // Pull dependency data and verify

        try {
            val appInfo = appInfoProvider.appInfo
            val appCode = appInfo.appCode

            // takeIf turns an empty string into null, so "" and a missing value emit the same
            // error.
            val cluster = appInfo.clusterGroup?.takeIf { it.isNotEmpty() }
            if (cluster == null) {
                emit(TodayImageSource.TodayImageState.Error(IllegalStateException("No cluster group found.")))
                return@flow
            }

            val event = appInfo.eventCode?.takeIf { it.isNotEmpty() }
            if (event == null) {
                emit(TodayImageSource.TodayImageState.Error(IllegalStateException("No event code found.")))
                return@flow
            }

            emit(
                fetchImageFromApi(
                    cluster = cluster,
                    appCode = appCode,
                    eventCode = event
                )
            )
        } catch (e: IOException) {
            // IOException escapes when both the network request and the cache fallback fail; it is
            // logged and emitted as Error, not rethrown.
            AppLog.errorWithThrowable(LOG_TAG, "Error when retrieving image data", e)
            emit(TodayImageSource.TodayImageState.Error(e))
        } catch (e: HttpException) {
            AppLog.errorWithThrowable(LOG_TAG, "Error when retrieving image data", e)
            emit(TodayImageSource.TodayImageState.Error(e))
        }
    }

    companion object {
        private const val LOG_TAG = "EventbaseTodayImageService"
    }
}
