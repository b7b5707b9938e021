/*
 * A scope that matches a context and wraps its routing stream.
 */
package app.router

import data.RoutingContext
import io.reactivex.Observable

interface RoutingScope {

    fun applyScope(parent: Observable<RoutingContext>): Observable<RoutingContext>

    fun matchRoute(context: RoutingContext): RoutingContext
}
