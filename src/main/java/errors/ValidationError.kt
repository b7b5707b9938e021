package errors

/** A context in a state that a router or a pipeline does not take. */
class ValidationError(message: String, cause: Throwable? = null) : RoutingError(message, cause)
