package data

import io.reactivex.Observable

/**
 * One step of a validation pipeline, named for the logs: [action] turns a context into the
 * contexts that go on, and [failure] is where a context goes when the step fails it.
 */
open class Stage(
    val actionName: String,
    val action: (RoutingContext) -> Observable<RoutingContext>
) {
    open val failure: String? get() = null
}

/** A pipeline stage, as the routes and the event actions name it. */
typealias Action = Stage
