package data

/**
 * Where a [RoutingContext] stands: Pending until a scope matches it, Matched by a scope,
 * Validated through a pipeline, Finished once its route has run, or Failed with the error.
 */
abstract class RoutingState {
    object Pending : RoutingState()
    object Matched : RoutingState()
    object Validated : RoutingState()
    object Finished : RoutingState()
    data class Failed(val error: Throwable) : RoutingState()
}
