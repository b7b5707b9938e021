/*
 * Handles "/debug" paths by opening the debug activity. The pipeline's single action starts
 * Debug_Activity from the application context, then emits the context with a confirmation message.
 * The route itself passes the context through unchanged.
 */
package app.routing

import android.content.Intent
import app.router.ValidationPipeline
import data.Action
import data.Route
import data.RoutingContext
import data.completed
import data.withMessage
import com.selbero.azimov.Controller
import com.selbero.azimov.Loader
import com.selbero.azimov.debug.Debug_Activity
import io.reactivex.Observable

class DebugRoute() : BaseRoute(
    "/debug", listOf(
            ValidationPipeline(
            "Debug screen pipeline", listOf(
                Action("Open the full debug screen") {
                    val intent = Intent(Controller.getAppContext(), Debug_Activity::class.java)
                    /**
                     * NEW_TASK is needed because the start uses the application context rather
                     * than an activity. CLEAR_TASK makes the debug screen begin a new task instead
                     * of joining the existing one.
                     */
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    Controller.getAppContext().startActivity(intent)

                    Observable.just(it.withMessage("Opened the debug screen"))
                }
            )
        )
    ), Route(pathPattern = "*", description = "Routes to the debug screen") {
        it
    }
){
    override fun matchRoute(routingContext: RoutingContext): RoutingContext {
        var event = super.matchRoute(routingContext)
        // Once the app is initialized, the context returned by the prefix match, whether matched
        // or failed, is marked completed. Before that, it is returned as it is.
        if (Loader.appInitialized){
            event = event.completed()
        }
        return event
    }
}
