/*
 * Declares a source that loads sessions; load suspends, so callers must invoke it from a
 * coroutine.
 */
package schedule.model

interface SessionSource {
    suspend fun load(): List<Session>
}
