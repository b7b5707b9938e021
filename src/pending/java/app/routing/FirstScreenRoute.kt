package app.routing

import android.net.Uri
import app.events.Nav
import app.router.EventRoutingActions
import app.router.ValidationPipeline
import app.router.data.Route
import app.router.data.RoutingContext
import app.router.data.failed
import app.router.data.finished
import app.router.error.RoutingError

class FirstScreenRoute() : BaseRoute(
    "/first-screen",
    listOf(GET_FIRST_SCREEN_PIPELINE),
    FIRST_SCREEN_ROUTE
) {
    companion object {
        /**
         * The pipeline action is expected to put "firstScreenUri" into the attributes that
         * firstScreenAction reads.
         */
        private val GET_FIRST_SCREEN_PIPELINE = ValidationPipeline(
            name = "Get First Screen Pipeline",
            actions = listOf(EventRoutingActions.actions.getFirstScreenAction())
        )

        private val FIRST_SCREEN_ROUTE =
            Route(pathPattern = "*", description = "First Screen Route", ::firstScreenAction)

        private fun firstScreenAction(routingContext: RoutingContext): RoutingContext {
            if (routingContext.attributes.containsKey("firstScreenUri")) {
                // A non-String value under that key throws here rather than failing the route.
                val uri = Uri.parse(routingContext.attributes["firstScreenUri"] as String)
                val nav = Nav(uri)
                // The fragment is returned under "fragment" only when the uri resolves to one; a
                // missing key or no fragment both fail with the same error.
                if (nav.createFragment() != null) {
                    return routingContext.withParams(
                        mapOf(
                            Pair("fragment", nav.createFragment())
                        )
                    ).finished()
                }
            }
            return routingContext.failed(RoutingError("Could not find first screen."))
        }
    }
}
