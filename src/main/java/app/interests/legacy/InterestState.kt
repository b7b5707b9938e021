/*
 * Enumerates the four states an object's interest can take.
 */
package app.interests.legacy

enum class InterestState {
    Interested,
    NotInterested,
    Locked,
    CannotBeInterested
}
