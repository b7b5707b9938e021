/*
 * Fetches one feature's theme through a Retrofit ThemeApi built with Gson and RxJava2 adapters.
 * fetchTheme checks the app's cluster and app code, then parseThemes flattens the body into a map
 * keyed by feature, category, category type and property, taking the ETag header as the new
 * version hash. A 304 completes empty and any other non-200 code fails.
 */
package app.theme

import com.pritelor.core.model.AppInfoProvider
import io.reactivex.Maybe
import java.net.HttpURLConnection.HTTP_NOT_MODIFIED
import java.net.HttpURLConnection.HTTP_OK
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import okhttp3.OkHttpClient
import themeapi.ThemeApi
import themekeys.ThemeValueKey
import theme.ThemeServiceResponse

class ThemeRepository(okHttpClient: OkHttpClient,
                      baseUrl: String,
                      appInfoProvider: AppInfoProvider
    ) : ThemeService {

    /**
     * Built once per repository; ThemeApi is created from it on every fetch.
     */
    private val retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()

    private val appInfo = appInfoProvider

    override fun fetchTheme(feature:String, versionHash:String?) : Maybe<ThemeResult> {
        val cluster = appInfo.appInfo.clusterGroup
        val eventCode = appInfo.appInfo.eventCode
        val appName = appInfo.appInfo.appCode

        // Only cluster and app code are checked; the event code is passed on as is.
        if (cluster.isNullOrEmpty() || appName.isNullOrEmpty()) {
            return Maybe.error(IllegalStateException("Missing cluster or event code."))
        }
        return retrofit.create(ThemeApi::class.java)
            .getTheme(cluster, eventCode, appName, feature, versionHash)
            .toMaybe()
            .flatMap { response -> parseThemes(feature, response) }
    }

    private fun parseThemes(feature:String, response: Response<ThemeServiceResponse>): Maybe<ThemeResult> {
            val responseCode = response.code()
            when(responseCode) {
                HTTP_OK -> {
                    val themeValues = mutableMapOf<ThemeValueKey, String>()
                    // Example: category colors of type T with property primary = red yields key
                    // (feature, colors, T, primary) mapped to red; a null body yields an empty
                    // map.
                    response.body()?.data?.forEach {
                        val category = it.key
                        val categoryObj = it.value
                        categoryObj.properties.forEach {// Value key -> value
                            val key = ThemeValueKey(feature, category, categoryObj.type, it.key)
                            themeValues[key] = it.value
                        }
                    }
                    // A missing ETag gives an empty version hash.
                    val versionHash = response.headers()["ETag"] ?: ""
                    return Maybe.just(ThemeResult.Success(themeValues.toMap(), versionHash))
                }

                // Not modified completes without a value; any other code fails with the error body
                // text, possibly null, as the message.
                HTTP_NOT_MODIFIED -> return Maybe.empty()
                else -> return Maybe.error(Throwable(response.errorBody()?.string()))
            }

    }
}
