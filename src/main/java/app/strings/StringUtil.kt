package app.strings

/** Checks on strings that may be null. */
object StringUtil {
    /** True for null and for the empty string. */
    @JvmStatic
    fun isEmpty(value: CharSequence?): Boolean = value.isNullOrEmpty()
}
