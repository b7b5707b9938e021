/*
 * Throwable that carries an optional value of any type, null by default.
 */
package app.db.query

internal class ResultThrowable(
    val value: Any? = null
) : Throwable() {
}
