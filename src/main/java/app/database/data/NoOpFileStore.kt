package app.database.data

import java.io.File

/**
 * A file store that saves nothing.
 *
 */
internal object NoOpFileStore : DatabaseFileStore {
    override fun calculateHash(file: File): String? = null
    override fun verify(file: File, key: String?) {}
    override fun clear() {}

    override fun delete(file: File) {}
}
