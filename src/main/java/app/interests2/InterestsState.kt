/*
 * Closed set of interest-loading states; only Error carries data, a possibly null cause.
 */
package app.interests2

sealed class InterestsState {
    object InterestsIdle : InterestsState()
    object InterestsEmpty : InterestsState()
    object InterestsLoaded : InterestsState()
    object InterestsCancelled : InterestsState()
    data class Error(val reason: Throwable?) : InterestsState()
}
