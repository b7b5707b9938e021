package app.routing

import app.router.Pipeline
import app.router.RouteScope
import app.router.data.Route
import app.router.data.RoutingContext
import app.router.data.RoutingStatus
import app.router.data.failed

open class BaseRoute(
    prefix: String,
    pipelines: List<Pipeline> = emptyList(),
    route: Route
) : RouteScope(prefix, pipelines, listOf(route)) {
    override fun matchRoute(routingContext: RoutingContext): RoutingContext {
        // The prefix may appear anywhere in the path, not only at its start, so "/x/debug" also
        // matches "/debug".
        if (routingContext.path.contains(this.prefix)) {
            return RoutingContext(
                routingContext, RoutingStatus.MATCHED, hashMapOf(
                    Pair(routeKey, this),
                    Pair(scopeKey, routes.toList())
                )
            )
        }
        // Any path without the prefix fails this scope rather than falling through to its routes.
        return routingContext.failed(
            Throwable("could not find match for path")
        )
    }
}
