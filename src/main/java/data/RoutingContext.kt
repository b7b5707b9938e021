package data

import app.routing.EventKind
import app.routing.RouteStatus
import java.net.URI

/**
 * One link on its way through the router: its [uri], the values gathered for it ([data]; the
 * stages read and add to them as params or attributes) and its [state]. Immutable: each step
 * returns a new context.
 */
data class RoutingContext(
    val uri: URI,
    val data: Map<String, Any?> = emptyMap(),
    val state: RoutingState = RoutingState.Pending
) {
    /** [context] in [state], with [data] added to its values. */
    constructor(context: RoutingContext, state: RoutingState, data: Map<String, Any?>) :
        this(context.uri, context.data + data, state)

    val params: Map<String, Any?> get() = data

    val attributes: Map<String, Any?> get() = data

    val path: String get() = uri.path ?: ""

    val kind: EventKind.Category
        get() = if (state is RoutingState.Failed) EventKind.Category.ERROR else EventKind.Category.ROUTE

    val status: RouteStatus
        get() = when (state) {
            is RoutingState.Failed -> RouteStatus.Failed
            RoutingState.Finished -> RouteStatus.Resolved
            else -> RouteStatus.Pending
        }

    fun withData(values: Map<String, Any?>) = copy(data = data + values)

    fun withParams(values: Map<String, Any?>) = withData(values)

    fun withUri(uri: URI) = copy(uri = uri)
}

/** Key of the message that a stage leaves on a context it lets through. */
const val messageKey = "message"

/** Key of the destination that a context goes to when a stage fails it. */
const val failureKey = "failure"

fun fail(routingContext: RoutingContext, error: Throwable) =
    routingContext.copy(state = RoutingState.Failed(error))

fun complete(routingContext: RoutingContext) = routingContext.copy(state = RoutingState.Finished)

/** Gives the context the stage's failure destination; no destination leaves it as it is. */
fun reroute(routingContext: RoutingContext, destination: String?) =
    if (destination == null) routingContext else routingContext.withData(mapOf(failureKey to destination))

/** The context without what the scope and the pipelines added for routing (its route and scope). */
fun unpipe(routingContext: RoutingContext) = routingContext.copy(data = routingContext.data - "route" - "scope")

fun RoutingContext.failed(error: Throwable) = fail(this, error)

fun RoutingContext.finished() = complete(this)

/** A match completed; a scope that didn't match stays failed, so the router tries the next one. */
fun RoutingContext.completed() = if (state is RoutingState.Failed) this else complete(this)

fun RoutingContext.withMessage(message: String) = withData(mapOf(messageKey to message))
