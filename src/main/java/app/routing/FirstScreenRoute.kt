/*
 * Resolves the first screen to show. The pipeline runs the shared first-screen action, and the
 * route then turns the "firstScreenUri" attribute into a fragment through Nav. It finishes with
 * that fragment under the "fragment" param, or fails with a RoutingError.
 */
package app.routing

import android.net.Uri
import app.events.Nav
import app.router.EventRoutingActions
import app.router.ValidationPipeline
import data.Route
import data.RoutingContext
import data.failed
import data.finished
import errors.RoutingError

class FirstScreenRoute() : BaseRoute(
    "/first-screen",
    listOf(GET_FIRST_SCREEN_PIPELINE),
    FIRST_SCREEN_ROUTE
) {
    companion object {
        /**
         * Companion members are built once per class load, so every FirstScreenRoute instance
         * shares this pipeline and route.
         */
        private val GET_FIRST_SCREEN_PIPELINE = ValidationPipeline(
            pipelineName = "Get First Screen Pipeline",
            pipelineStages = listOf(EventRoutingActions.actions.getFirstScreenAction())
        )

        private val FIRST_SCREEN_ROUTE =
            Route(pathPattern = "*", description = "First Screen Route", ::firstScreenAction)

        private fun firstScreenAction(routingContext: RoutingContext): RoutingContext {
            if (routingContext.attributes.containsKey("firstScreenUri")) {
                // The attribute is cast with "as String", so a present but null or non-String
                // value throws here instead of failing the route.
                val uri = Uri.parse(routingContext.attributes["firstScreenUri"] as String)
                val nav = Nav(uri)
                if (nav.createFragment() != null) {
                    return routingContext.withParams(
                        mapOf(
                            Pair("fragment", nav.createFragment())
                        )
                    ).finished()
                }
            }
            // Reached both when the attribute is absent and when Nav produces no fragment for the
            // URI.
            return routingContext.failed(RoutingError("Could not find first screen."))
        }
    }
}
