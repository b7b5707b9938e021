/*
 * Picks a ViewTheme per feature. A null feature yields the resource-backed theme, and otherwise
 * the feature's value map is wrapped in a DelegatingViewTheme.
 */
package feature.theme

import io.reactivex.Observable
import io.reactivex.Single
import themes.ThemeForFeatureUseCase

/**
 * A [ThemeProvider] that uses the given [ThemeForFeatureUseCase] to
 * fetch themes.
 */
open class FeatureThemeProvider(private val themeForFeatureUseCase: ThemeForFeatureUseCase) : ThemeProvider {

    override fun getTheme(feature: String?): Observable<ViewTheme> =
        feature?.let { getThemeForFeature(it) } ?: getDefaultTheme()

    open fun getDefaultTheme(): Observable<ViewTheme> {
        return Observable.just(ResourceViewTheme())
    }

    open fun getThemeForFeature(feature: String): Observable<ViewTheme> {
        // Any error from the use case is replaced by a single ResourceViewTheme, so subscribers
        // receive a theme instead of an error.
        return themeForFeatureUseCase.execute(feature)
            .map<ViewTheme> { DelegatingViewTheme(it) }
            .onErrorResumeNext(Single.just(ResourceViewTheme()))
            .toObservable()
    }
}
