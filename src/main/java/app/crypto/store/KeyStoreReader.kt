package app.crypto.store

import javax.crypto.SecretKey

interface KeyStoreReader {
    /**
     * Returns the [SecretKey] associated with the given [alias] if one exists, null
     * otherwise.
     */
    fun getKey(alias: String): SecretKey?
}
