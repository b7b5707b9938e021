/*
 * Shared starting status; its total of -1 makes isDone true.
 */
package app.progress

object CopyStatusHolder {
    val START = CopyStatus(0L, -1)
}
