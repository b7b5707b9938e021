/*
 * Matches a path to a single-route scope by prefix. A path that begins with the prefix yields a
 * Matched context that carries the one route and the scope's route list. Any other path yields a
 * failed context.
 */
package app.routing

import app.router.Pipeline
import app.router.RouteScope
import data.Route
import data.RoutingContext
import data.RoutingState
import data.failed

/**
 * The one route is passed to RouteScope as a one-element list, and matchRoute reads it back with
 * first().
 */
open class BaseRoute(
    prefix: String,
    pipelines: List<Pipeline> = emptyList(),
    route: Route
) : RouteScope(prefix, pipelines, listOf(route)) {
    override fun matchRoute(routingContext: RoutingContext): RoutingContext {
        // The prefix must appear at the start of the path, so "/x/debug" does not
        // match "/debug".
        if (routingContext.path.startsWith(getPrefix())) {
            // Builds a new context from the incoming one in the Matched state, with the route
            // stored under routeKey and the route list under scopeKey.
            return RoutingContext(
                routingContext, RoutingState.Matched, hashMapOf(
                    Pair(routeKey, getRoutes().first()),
                    Pair(scopeKey, getRoutes().toList())
                )
            )
        }
        return routingContext.failed(
            Throwable("could not find match for path")
        )
    }
}
