/*
 * Maps a string to itself, typed as CharSequence, with no change.
 */
package app.data.schedule

internal object RawStringMapper : (String) -> CharSequence {

    override fun invoke(it: String): CharSequence {
        return it
    }
}
