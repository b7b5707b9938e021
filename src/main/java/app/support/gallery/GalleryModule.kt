package app.support.gallery

import app.support.cache.DataRepository
import io.reactivex.Single
import themes.ThemeForFeatureUseCase
import themes.ThemeValueMap

/** The theme values of a feature, from the repository (FeatureThemeProvider's use case). */
class GalleryModule(private val repository: DataRepository) : ThemeForFeatureUseCase {

    override fun execute(feature: String): Single<ThemeValueMap> = repository.getTheme(feature)
}
