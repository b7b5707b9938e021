package data

/** The end of a routing scope: [action] runs on each context that reaches it. */
open class Route(
    val pathPattern: String,
    val description: String,
    val action: (RoutingContext) -> RoutingContext
)
