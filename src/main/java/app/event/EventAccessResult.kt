/*
 * Outcomes of an event access check: success, or the reason it failed.
 */
package app.event

enum class EventAccessResult {
    Complete, ErrorInvalidEvent, ErrorPastEvent, ErrorUpcomingEvent, ErrorAppUpgradeRequired
}
