/*
 * Handles "/testing_show_all_pids" with one action. It turns on the coming-soon events flag in the
 * shared DebugSettings, confirms this with a snackbar and emits the context already finished. The
 * route itself passes the context through unchanged.
 */
package app.routing

import app.router.ValidationPipeline
import data.Action
import data.Route
import data.finished
import snackbar.SnackbarBuilder
import com.pritelor.core.model.DebugSettings
import io.reactivex.Observable

class ShowAllPidsRoute() : BaseRoute(
    "/testing_show_all_pids",
    listOf(
            ValidationPipeline(
            "Show coming soon event pipeline", listOf(
                Action("Set show coming soon to true") {
                    DebugSettings.getInstance().showComingSoonEvents = true
                    SnackbarBuilder.create().message("Now showing coming soon").show()
                    Observable.just(it.finished())
                }
            )
        )
    ), Route(pathPattern = "*", description = "Route to disable the coming soon restriction") {
        it
    }
)
