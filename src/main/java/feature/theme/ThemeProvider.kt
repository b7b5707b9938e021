package feature.theme

import io.reactivex.Observable

/**
 * Defines a class that can provide the values used to render a [ViewTheme]
 */
interface ThemeProvider {
    /**
     * @param feature the feature to get themed images for. If this value is null, theme support
     * will be omitted and the default image will be used.
     */
    fun getTheme(feature: String?): Observable<ViewTheme>
}
