package themes

import io.reactivex.Single

/** Gives the theme values of a feature. */
interface ThemeForFeatureUseCase {
    fun execute(feature: String): Single<ThemeValueMap>
}
