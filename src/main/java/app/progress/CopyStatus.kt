/*
 * Immutable progress snapshot. A total of -1 means done, and percent is 0 then or when the total
 * is 0; 50 of 200 gives 25.
 */
package app.progress

data class CopyStatus(val current: Long, private val total: Long) {

    val isDone: Boolean = total == -1L

    val percent: Int
        get() = if (isDone || total == 0L) 0 else (current * 100 / total).toInt()

    override fun toString(): String {
        return "Progress(current=${current}, total=${total}, percent=${percent})"
    }
}
