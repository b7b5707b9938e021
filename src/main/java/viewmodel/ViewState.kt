package viewmodel

/**
 * A state of a screen that a [BaseViewModel] emits and its view renders.
 */
interface ViewState
