/*
 * Holds a scope's prefix, pipelines and routes, and chains its pipelines over an incoming stream
 * of routing contexts. Matching a context to a route is left to subclasses. A scope with no
 * pipelines hands the stream through unchanged.
 */
package app.router

import data.Route
import data.RoutingContext
import io.reactivex.Observable

abstract class RouteScope(scopePrefix: String, pipelines: List<Pipeline>, routes: List<Route>) :
    RoutingScope {

    // Dependencies
    private val prefix: String
    private val pipelines: List<Pipeline>
    private val routes: List<Route>


    override fun applyScope(parent: Observable<RoutingContext>): Observable<RoutingContext> {
        if (pipelines.isEmpty()) {
            return parent
        }

        // Pipelines are chained in order, each one receiving the output of the previous one.
        return pipelines
            .fold(parent) { flow, pipeline -> pipeToParent(flow, pipeline) }
    }

    private fun pipeToParent(parent: Observable<RoutingContext>, pipeline: Pipeline): Observable<RoutingContext> =
        pipeline.pipe(parent)


    // Accessors

    open fun getPrefix(): String {
        return prefix
    }

    fun getRoutes(): List<Route> {
        return routes
    }

    companion object {

        val scopeKey = "scope"

        /**
         * The data key under which ScopedRouter.dispatch expects the matched Route.
         */
        val routeKey = "route"
    }

    init {
        prefix = scopePrefix
        this.pipelines = pipelines
        this.routes = routes
    }
}
