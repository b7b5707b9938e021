/*
 * Registers the recommendations feature as a Module. The feature names itself and reads its
 * version from a string resource. It also exposes component bundles and a cursor factory map. Each
 * read of the two component getters builds a new array of new instances, all bound to the same
 * product.
 */
package app.recommendations

import android.content.Context
import android.database.Cursor
import app.modules.ComponentBundle
import app.modules.Module
import app.recommend.RecommendAppInitializer
import app.recommend.RecommendationsAppComponent
import app.recommend.RecommendationsComponent
import app.recommendation.RecommendedSection
import app.ui.details.ContentItem
import app.ui.details.ScreenHost
import com.pritelor.core.model.ProductCore
import com.selbero.azimov.model.DataObject
import recommendations2.RecommendationFeature
import recommendations2.RecommendationFeatureApi

class RecommendationsFeature(context: Context, private val product: ProductCore): Module {
    override val name: String = "recommendations"
    /**
     * The version is read once, at construction, from the passed context, and the context itself
     * is not kept.
     */
    override val version: String = context.getString(R.string.recommendations_version)

    override val components: Array<ComponentBundle<*>>
        get() = arrayOf(
            ComponentBundle(
                RecommendationsComponent::class,
                RecommendationsAppComponent(this.product),
                RecommendAppInitializer()))

    override val extraComponents: Array<ComponentBundle<*>>
        get() = arrayOf(
            ComponentBundle(
                RecommendationFeatureApi::class, RecommendationFeature(product)))

    override val cursorFactories: Map<String, (Cursor, ScreenHost, DataObject) -> ContentItem>
        get() = mapOf("recommendation" to ::RecommendedSection)
}
