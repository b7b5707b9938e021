package app.database.data

import java.io.File

interface DatabaseFileStore {

    fun delete(source: File)
    /**
     * Its result is meant to be comparable with the hash given to verify.
     */
    fun calculateHash(file: File): String?

    /**
     * Verifies that hash of [file] matches [hash]
     */
    fun verify(file: File, hash: String?)
    fun clear()
}
