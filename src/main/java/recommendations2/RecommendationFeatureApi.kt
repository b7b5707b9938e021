/*
 * Declares the factories the recommendations feature exposes beside ComponentHolder: strings,
 * screen, details display, app component, view factory and cell settings.
 */
package recommendations2

import app.recommend.RecommendationsComponent
import app.ui.details.FragmentHost
import com.pritelor.library.feature.recommendations.screen.view.RecommendationViewFactory
import com.pritelor.library.feature.recommendations.screen.view.RecommendationsView
import app.features.ComponentHolder

interface RecommendationFeatureApi: ComponentHolder {

    fun createStrings(): RecommendationStrings
    fun createScreen(fragment: FragmentHost): RecommendationsView
    fun createDetailsDisplay(): RecommendationDetailsDisplay
    fun getAppComponent(): RecommendationsComponent
    fun createPresenter(): RecommendationViewFactory
    fun createCellSettings(): CellSettings

}
