/*
 * Idle, Loading and Failed states, which ContactMeFragment.render maps onto its loading overlay.
 */
package app.contactrequest

sealed class LoadingState {
    object Idle : LoadingState()
    object Loading : LoadingState()
    object Failed : LoadingState()
}
