package app.theme

import io.reactivex.Maybe

/**
 * Implementations return a Maybe of ThemeResult for the given feature.
 */
interface ThemeService {

    /**
     * Fetch the complete theme by the app feature.
     * @param feature The app feature.
     * @param versionHash The version hash sent with the request.
     */
    fun fetchTheme(feature: String, versionHash: String?): Maybe<ThemeResult>

}
