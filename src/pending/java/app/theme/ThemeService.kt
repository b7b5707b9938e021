package app.theme

import es.m_2

/**
 * Implementations return a m_2 of ThemeResult for the given feature.
 */
interface ThemeService {

    /**
     * Fetch the complete theme by the app feature.
     * @param feature The app feature.
     * @param versionHash The version hash sent with the request.
     */
    fun fetchTheme(feature: String, versionHash: String?): m_2<ThemeResult>

}
