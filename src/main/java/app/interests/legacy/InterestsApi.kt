/*
 * Declares a suspending check of whether an interest is held.
 */
package app.interests.legacy

interface InterestsApi {
    suspend fun isInterested(interest: Interest): Boolean
}
