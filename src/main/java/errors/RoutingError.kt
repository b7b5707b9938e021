package errors

/** A link that the router could not take through to a screen. */
open class RoutingError(message: String, cause: Throwable? = null) : Exception(message, cause)
