package app.theme

import com.pritelor.core.model.AppInfoProvider
import es.m_2
import java.net.HttpURLConnection.HTTP_NOT_MODIFIED
import java.net.HttpURLConnection.HTTP_OK
import kv.t_2
import kv.u_2
import lv.h_2
import mv.a_2
import okhttp3.OkHttpClient
import themeapi.ThemeApi
import themekeys.ThemeValueKey
import themeresponse.ThemeResponse

class ThemeRepository(okHttpClient: OkHttpClient,
                      baseUrl: String,
                      appInfoProvider: AppInfoProvider
    ) : ThemeService {

    private val retrofit = u_2.b_2()
        .c(baseUrl)
        .g(okHttpClient)
        .b(a_2.f())
        .a(h_2.d())
        .e()

    private val appInfo = appInfoProvider

    override fun fetchTheme(feature:String, versionHash:String?) : m_2<ThemeResult> {
        val cluster = appInfo.appInfo.cluster
        val eventCode = appInfo.appInfo.eventCode
        val appName = appInfo.appInfo.appName

        // The cluster and the app name must be non-empty; otherwise the call fails at once without
        // any request.
        if (cluster.isNullOrEmpty() || appName.isNullOrEmpty()) {
            return m_2.j(IllegalStateException("Missing cluster or event code."))
        }
        return retrofit.b(ThemeApi::class.java)
            .getTheme(cluster, eventCode, appName, feature, versionHash)
            .x()
            .l { response -> parseThemes(feature, response) }
    }

    /**
     * The response code alone picks the outcome: 200 builds the value map, 304 takes its own
     * branch, and any other code fails with the error body's text.
     */
    private fun parseThemes(feature:String, t: t_2<ThemeResponse>): m_2<ThemeResult> {
            val responseCode = t.b()
            when(responseCode) {
                HTTP_OK -> {
                    val themeValues = mutableMapOf<ThemeValueKey, String>()
                    // A missing body or missing themes still succeeds, with an empty map.
                    t.a()?.themes?.forEach {
                        val category = it.key
                        val categoryObj = it.value
                        categoryObj.values.forEach {// Value key -> value
                            // The key combines the feature, the category key, the category name
                            // and the value key; a repeated key keeps the last value.
                            val key = ThemeValueKey(feature, category, categoryObj.name, it.key)
                            themeValues[key] = it.value
                        }
                    }
                    // Without an ETag header the hash is the empty string.
                    val versionHash = t.e()["ETag"] ?: ""
                    return m_2.o(ThemeResult.Success(themeValues.toMap(), versionHash))
                }

                HTTP_NOT_MODIFIED -> return m_2.i()
                else -> return m_2.j(Throwable(t.d().toString()))
            }

    }
}
