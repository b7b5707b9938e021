package app.crypto.store

import javax.crypto.SecretKey

/**
 * Creates keys by alias that a KeyStoreReader can later look up by that same alias.
 */
interface KeyCreator {
    /**
     * Creates and returns a new [SecretKey] with the given [alias].
     */
    fun createKey(alias: String): SecretKey
}
