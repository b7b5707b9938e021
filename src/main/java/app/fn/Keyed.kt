package app.fn

/**
 * Exposes a string key and its own hash code.
 */
interface Keyed<K> : Keyable {
    /**
     * The key may be null, and hashCode is meant to be overridden alongside it.
     */
    val key: String?

    override fun hashCode(): Int
}
