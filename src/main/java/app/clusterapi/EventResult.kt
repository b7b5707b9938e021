/*
 * Outcome of refreshEvents: Success flags an empty result, and Error may carry the cause.
 */
package app.clusterapi

sealed class EventResult {
    data class Success(val empty: Boolean) : EventResult()
    data class Error(val cause: Throwable? = null) : EventResult()
}
