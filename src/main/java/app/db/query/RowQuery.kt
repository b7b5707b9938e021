/*
 * Abstract query base whose execute call always throws NullPointerException.
 */
package app.db.query

abstract class RowQuery<out RowType : Any> {
    fun execute() {
        throw NullPointerException()
    }
}
