/*
 * Maps each string to itself inside single quotes: x gives 'x'.
 */
package app.registration.data

internal object QuotedStringMapper: (String) -> CharSequence {
    override fun invoke(it: String): CharSequence = "'$it'"
}
