package app.database.data

import java.io.File
import java.io.FileFilter

/** Names a group's database files after their versions, and finds the newest among them. */
interface DatabaseFileVersioner {

    fun fileName(version: Database.DatabaseVersion): String

    /** The newest version whose file the folder holds, or null. */
    fun versionOf(folder: File): Database.DatabaseVersion?

    /** Accepts the files that are no longer needed next to the given version's. */
    fun fileFilter(version: Database.DatabaseVersion?): FileFilter
}
