/*
 * Declares one step that transforms a stream of routing contexts.
 */
package app.router

import data.RoutingContext
import io.reactivex.Observable

interface Pipeline {
    fun pipe(parent: Observable<RoutingContext>): Observable<RoutingContext>
}
