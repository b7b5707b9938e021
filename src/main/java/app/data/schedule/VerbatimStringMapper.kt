/*
 * Returns the given string as is, typed as CharSequence.
 */
package app.data.schedule

internal object VerbatimStringMapper : (String) -> CharSequence {

    override fun invoke(it: String): CharSequence {
        return it
    }
}
