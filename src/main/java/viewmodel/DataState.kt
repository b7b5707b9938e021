package viewmodel

/**
 * A state that holds one or more [VM]s. This state may restore its state
 * using the specified [position].
 *
 * Additionally, it may report an [error] or [isLoading].
 */
interface DataState<VM> : ViewState {
    /**
     * Shows if the model is loading data.
     */
    val isLoading: Boolean

    /**
     * Any error associated with the last load attempt.
     */
    val error: Throwable?

    /**
     * The items to display.
     */
    val data: List<VM>

    /**
     * A position for this data set. May be used to restore this view set.
     */
    val position: Int?
}
