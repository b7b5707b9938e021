package app.interests.legacy

/**
 * Wraps a value in single quotes.
 */
internal object QuoteLambda : (String) -> CharSequence {

    /**
     * No escaping is done, so a value containing a single quote yields an unbalanced result.
     */
    override fun invoke(value: String): CharSequence {
        return "'$value'"
    }
}
