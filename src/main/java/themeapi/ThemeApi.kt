package themeapi

import io.reactivex.Single
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import theme.ThemeServiceResponse

/**
 * The theming service: the theme of one feature of an app, by cluster and event. With the hash of
 * the theme it has ([versionHash], sent as If-None-Match), the service answers 304 when unchanged.
 */
interface ThemeApi {
    @GET("{cluster}/themes/{eventCode}/{appName}/{feature}")
    fun getTheme(
        @Path("cluster") cluster: String,
        @Path("eventCode") eventCode: String?,
        @Path("appName") appName: String,
        @Path("feature") feature: String,
        @Header("If-None-Match") versionHash: String?
    ): Single<Response<ThemeServiceResponse>>
}
