/*
 * Wraps a string in single quotes, so abc becomes 'abc'.
 */
package app.registration.data

internal object QuotedStringJoiner: (String) -> CharSequence {
    override fun invoke(it: String): CharSequence = "'$it'"
}
