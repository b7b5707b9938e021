/*
 * Connects the recommendations feature to app startup. initialize registers this object as a model
 * listener, posted to the UI thread, and registers a CriteriaFilterSource under the "eventbase"
 * key. Each onModelReset looks up the recommendations and app components and builds a
 * DefaultScheduleRecommendationsUseCase from the recommendations controller and matches
 * repository. It then registers that use case as a listener on the app component. If the schedule
 * classes or component are missing, the reset only logs and skips registration.
 */
package app.recommend

import app.extensions.getAppComponent
import app.modules.ComponentInitializer
import app.recommendation2.CriteriaFilterSource
import app.schedule.AppComponent
import app.util.AppLog
import app.util.AppUtil
import com.pritelor.core.model.ProductCore
import com.selbero.azimov.model.ModelBootstrap
import schedule.recommendations.DefaultScheduleRecommendationsUseCase

open class RecommendAppInitializer : ComponentInitializer<RecommendationsComponent>(),
    ModelBootstrap.ModelListener {

    override fun initialize(component: RecommendationsComponent) {
        // listen for model resets, registered on the UI thread
        AppUtil.runOnUiThread { ModelBootstrap.addListener(this) }

        // register the criteria filter source with the component's preference store
        component.apiRegistry.registerApi(
            "eventbase", CriteriaFilterSource(component.createRecommendationsConfig()))
    }

    override fun onModelReset() {
        // Late registration of DefaultScheduleRecommendationsUseCase with the schedule component
        try {
            val component = ProductCore.getInstance().getAppComponent(RecommendationsComponent::class)
            val useCase = DefaultScheduleRecommendationsUseCase(
                component.createRecommendationsController(),
                component.matchesRepository)
            val appComponent = ProductCore.getInstance().getAppComponent(AppComponent::class)

            // A new use case instance is built and registered on every reset.
            appComponent.registerListener(useCase)

            AppLog.verbose(
                TAG,
                "DefaultScheduleRecommendationsUseCase successfully registered with ScheduleAppComponent"
            )
        } catch (ex: NoClassDefFoundError) {
            // Both catches cover every step of the try block, not just the component lookups;
            // either error skips registration after one log line.
            AppLog.verbose(
                TAG,
                "No ScheduleAppComponent interface in build, ScheduleRecommendationsUseCase not registered"
            )
        } catch (ex: IllegalArgumentException) {
            AppLog.verbose(
                TAG,
                "No ScheduleAppComponent found in Product, ScheduleRecommendationsUseCase not registered"
            )
        }
    }

    companion object {
        private const val TAG = "RecommendAppLazyInit"
    }
}
