/*
 * Initializes a SurveyComponent by registering it with the EventBus and adding it as a
 * ModelBootstrap listener, both posted to the UI thread.
 */
package app.consts

import app.modules.ComponentInitializer
import app.util.AppUtil
import com.selbero.azimov.model.ModelBootstrap
import app.bus.EventBus

open class SurveyComponentBinder: ComponentInitializer<SurveyComponent>() {
    private fun dismissSurvey(component: SurveyComponent) {
        EventBus.register(component)
        ModelBootstrap.addListener(component as ModelBootstrap.ModelListener)
    }

    override fun initialize(component: SurveyComponent) {
        // Components that are not model listeners get neither registration, not even on the
        // EventBus.
        if (component is ModelBootstrap.ModelListener) {
            AppUtil.runOnUiThread { dismissSurvey(component) }
        }
    }
}
