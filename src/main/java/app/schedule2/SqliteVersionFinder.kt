/*
 * Reads database versions from file names of the form <number>.sqlite in a folder. versionOf
 * returns the highest such number as a LongVersion, and fileName builds the name for a version.
 * fileFilter accepts files older than a given version, and it also accepts any name that does not
 * fit the pattern.
 */
package app.schedule2

import app.database.data.Database
import app.database.data.DatabaseFileVersioner
import java.io.File
import java.io.FileFilter
import java.util.regex.Pattern

class SqliteVersionFinder : DatabaseFileVersioner {

    /**
     * matches() needs the whole name, so 12.sqlite matches but 12.sqlite-journal does not.
     */
    private val filePattern = Pattern.compile("^(\\d+)\\.sqlite")

    /**
     * A number too large for Long becomes -1 and counts as older.
     */
    private fun isOlderThan(version: Long, file: File): Boolean {
        val matcher = filePattern.matcher(file.name)
        return if (matcher.matches()) {
            val fileVersion = matcher.group(1)?.toLongOrNull() ?: -1
            fileVersion < version
        } else {
            true
        }
    }

    override fun fileFilter(version: Database.DatabaseVersion?): FileFilter {
        // A null or non-Long version becomes 0, so only non-matching names and overflowing numbers
        // pass; 3.sqlite does not.
        val longVersion = (version as? LongVersion)?.version ?: 0L
        return FileFilter {
            isOlderThan(longVersion, it)
        }
    }

    override fun versionOf(folder: File): Database.DatabaseVersion? {
        // Stays null when no name matches or folder.list() returns null, which yields a null
        // version.
        var representedVersion: Long? = null
        (folder.list() ?: arrayOf()).forEach { name ->
            val matcher = filePattern.matcher(name)
            if (matcher.matches()) {
                val version = matcher.group(1)?.toLongOrNull() ?: -1
                val current = representedVersion
                if (current == null || version > current) {
                    representedVersion = version
                }
            }
        }
        return representedVersion?.let { version -> LongVersion(version) }
    }

    /**
     * LongVersion(7) gives 7.sqlite, which versionOf and the filter read back as 7.
     */
    override fun fileName(version: Database.DatabaseVersion): String {
        return if (version !is LongVersion) {
            ""
        } else {
            "${version.version}.sqlite"
        }
    }

}
