/*
 * Routes a prepared context or a URL string and reports the resulting context to a handler.
 */
package app.router

import data.RoutingContext

interface Router2 {

    fun route(routingContext: RoutingContext, handler: (routingContext: RoutingContext) -> Unit)

    fun routeUrl(
        url: String,
        contextData: Map<String, Any>,
        handler: (routingContext: RoutingContext) -> Unit
    )
}
