package redux

/**
 * An event that a screen's view model reduces into its next state.
 */
interface ReduxEvent : id.Intent
