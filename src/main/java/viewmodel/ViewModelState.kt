package viewmodel

/**
 * A [ViewState] that a screen's view model holds.
 */
interface ViewModelState : ViewState
