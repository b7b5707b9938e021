package app.database.data

import java.io.File

/** Opens the database of a group from its file. */
interface DatabaseFactory {
    fun create(group: String, file: File): Database?
}
