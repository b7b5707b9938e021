/*
 * Returns the value surrounded by single quotes, e.g. 42 gives '42'.
 */
package app.registration.data

internal object QuotedValueMapper: (String) -> CharSequence {
    override fun invoke(it: String): CharSequence = "'$it'"
}
