package viewmodel

/**
 * A reducer that takes a previous state and returns a new state.
 */
abstract class StateReducer<State> {
    /**
     * Must build the new state from oldState rather than from shared mutable data.
     */
    abstract fun reduce(oldState: State): State
}
