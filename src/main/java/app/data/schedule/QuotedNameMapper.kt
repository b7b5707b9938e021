/*
 * Wraps each string in single quotes, so abc becomes 'abc'.
 */
package app.data.schedule

internal object QuotedNameMapper : (String) -> CharSequence {

    override fun invoke(it: String): CharSequence {
        return "'$it'"
    }
}
