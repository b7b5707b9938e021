package app.routing

/** How far a routed context got: still pending, resolved to its route, or failed. */
enum class RouteStatus { Pending, Resolved, Failed }
