package app.errors

import errors.RoutingError

/** An expected end of a route (event not found, not active, offline), with its [kind]. */
class RoutingFailure(message: String, val kind: FailureKind? = null) : RoutingError(message)

/** What kind of [RoutingFailure] it is, for callers that tell them apart. */
sealed class FailureKind

object NotActiveKind : FailureKind()

object NotFoundKind : FailureKind()
