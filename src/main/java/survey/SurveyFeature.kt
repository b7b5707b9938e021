/*
 * Registers the surveys module with the app. It gives a fixed name and a version read from string
 * resources. It also provides a component bundle pairing SurveyComponent with a default
 * implementation and binder, an extra bundle for the feature interface, and a cursor factory that
 * builds SurveyCardSection items.
 */
package survey

import android.content.Context
import android.database.Cursor
import app.consts.DefaultSurveysComponent
import app.consts.R
import app.consts.SurveyComponent
import app.consts.SurveyComponentBinder
import app.consts.SurveyFeatureImpl
import app.modules.ComponentBundle
import app.modules.Module
import app.ui.details.ContentItem
import app.ui.details.ScreenHost
import com.pritelor.core.model.ProductCore
import com.selbero.azimov.model.DataObject
import surveys.ui.SurveyCardSection

class SurveyFeature(private val context: Context, private val product: ProductCore) : Module {

    override val name: String = "surveys"

    override val version: String = context.getString(R.string.surveys_version)

    override val components: Array<ComponentBundle<*>>?
        get() {
            // Each read of this getter builds a new array and new component and binder instances;
            // nothing is cached here.
            return arrayOf(
                ComponentBundle(
                    SurveyComponent::class,
                    DefaultSurveysComponent(context, product),
                    SurveyComponentBinder()
                )
            )
        }

    override val extraComponents: Array<ComponentBundle<*>>?
        get() {
            return arrayOf(ComponentBundle(app.consts.SurveyFeature::class,
                SurveyFeatureImpl(product)))
        }

    override val cursorFactories: Map<String, (Cursor, ScreenHost, DataObject) -> ContentItem>?
        get() {
            // The key "survey" selects this factory, and the constructor reference must accept
            // (Cursor, ScreenHost, DataObject).
            return mapOf("survey" to ::SurveyCardSection)
        }
}
