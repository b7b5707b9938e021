/*
 * Routes a context by trying its scopes in list order. The first scope whose matchRoute returns
 * Matched has its pipelines applied to that context, and each result is dispatched on the main
 * thread. Failed or Pending results go to the handler unchanged; any other result must carry a
 * Route under RouteScope.routeKey, and that route's completed action output reaches the handler.
 * Finished or Failed input, an unexpected match state, or no match at all yields a failed context.
 */
package app.router

import app.util.AppUtil
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.net.URI
import java.net.URISyntaxException
import data.Route
import data.RoutingContext
import data.RoutingState
import data.complete
import data.fail
import data.unpipe
import errors.RoutingError
import errors.ValidationError

/**
 * An [Router2] that supports contextual pipelines and scopes.
 * Follows the following:
 * - [RoutingScope]s, [Pipeline]s, and [Route]s
 */
internal open class ScopedRouter(private val scopes: List<RoutingScope>) : Router2 {

    override fun route(routingContext: RoutingContext, handler: (RoutingContext) -> Unit) {

        // A context can be routed only once, so finished or failed input is rejected before any
        // scope is consulted.
        if (routingContext.state == RoutingState.Finished) {
            handler(
                fail(
                    routingContext,
                    ValidationError("Attempted to route with already-finished context")
                )
            )
            return
        }

        if (routingContext.state is RoutingState.Failed) {
            handler(
                fail(
                    routingContext,
                    ValidationError("Attempted to route with already-failed context")
                )
            )
            return
        }

        for (scope in scopes) {
            val matchedContext = scope.matchRoute(routingContext)
            // Failed means this scope does not match, so the next scope is tried; any state other
            // than Failed or Matched stops the search.
            when (matchedContext.state) {
                is RoutingState.Failed -> continue
                is RoutingState.Matched -> {
                    // Each context the pipeline emits is dispatched after switching to the main
                    // thread.
                    applyScopeFlow(scope, matchedContext)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { pipedContext: RoutingContext ->
                            dispatchPiped(handler, pipedContext)
                        }
                    return
                }
                else -> {
                    handler(
                        fail(
                            matchedContext,
                            ValidationError("expected RoutingContext in Matched or Failed state")
                        )
                    )
                    return
                }
            }
        }

        // Reached only when every scope returned Failed or the list is empty.
        handler(
            fail(
                routingContext,
                RoutingError("could not find matching route")
            )
        )
    }

    override fun routeUrl(
        url: String,
        contextData: Map<String, Any>,
        handler: (routingContext: RoutingContext) -> Unit
    ) {
        // A malformed URL never reaches route: the handler gets a Failed context with the error
        // URI instead.
        val routingContext = try {
            RoutingContext(uri = URI(url), data = contextData)
        } catch (e: URISyntaxException) {
            handler(
                RoutingContext(
                    uri = errorUri,
                    state = RoutingState.Failed(IllegalArgumentException("Invalid url"))
                )
            )
            return
        }

        route(routingContext, handler)
    }

    /**
     * Wraps the single matched context in a one-item stream so the scope's pipelines can transform
     * it.
     */
    private fun applyScopeFlow(scope: RoutingScope, context: RoutingContext): Observable<RoutingContext> {
        val source = Observable.just(context)
        return scope.applyScope(source)
    }

    private fun dispatchPiped(handler: (RoutingContext) -> Unit, pipedContext: RoutingContext) =
        dispatch(pipedContext, handler)

    private fun dispatch(routingContext: RoutingContext, handler: (routingContext: RoutingContext) -> Unit) {
        // Failed and Pending contexts skip the route action; other states fall through to the
        // route check.
        when (routingContext.state) {
            is RoutingState.Failed -> {
                handler.invoke(routingContext)
                return
            }
            RoutingState.Pending -> {
                handler.invoke(routingContext)
                return
            }
        }

        // Unlike the failure cases above, this throws instead of calling the handler.
        if (!routingContext.data.containsKey(RouteScope.routeKey) || routingContext.data[RouteScope.routeKey] == null || routingContext.data[RouteScope.routeKey] !is Route) {
            // this should only actually get called in the case of an invalid state transition,
            // because a hole in pipeline stage implementation or the failure state resolution in this method
            throw AssertionError("expected route in RouterContext object")
        }

        val route: Route = routingContext.data[RouteScope.routeKey] as Route

        AppUtil.runOnUiThread {
            runRoute(
                handler,
                route,
                routingContext
            )
        }
    }

    private fun runRoute(
        handler: (routingContext: RoutingContext) -> Unit,
        route: Route,
        pipedContext: RoutingContext
    ) {
        // The context is passed through unpipe before the action sees it, and the action's result
        // is marked complete before it reaches the handler.
        handler(complete(route.action(unpipe(pipedContext))))
    }

    companion object {
        private val errorUri = URI("app://error")
    }
}
