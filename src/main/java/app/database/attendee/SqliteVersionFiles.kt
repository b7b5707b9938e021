/*
 * Names date versions as files of the form <epoch millis>.sqlite and finds the newest such file in
 * a folder. It also builds a filter that selects files to delete: any name not matching that form,
 * or older than a given version.
 */
package app.database.attendee

import app.database.data.Database
import app.database.data.DatabaseFileVersioner
import java.io.File
import java.io.FileFilter
import java.util.Date
import java.util.regex.Pattern

class SqliteVersionFiles : DatabaseFileVersioner {
    /**
     * Used with matches(), so the whole name must be digits then .sqlite; group 1 holds the epoch
     * millis.
     */
    private val versionPattern = Pattern.compile("^(\\d+)\\.sqlite")

    override fun fileName(version: Database.DatabaseVersion): String {
        return if (version is DateVersion) {
            version.value.time.toString() + ".sqlite"
        } else {
            ""
        }
    }

    override fun versionOf(folder: File): Database.DatabaseVersion? {
        val files = folder.list() ?: arrayOf()
        // Example: 1000.sqlite, 2000.sqlite and notes.txt give the version at 2000 ms; an empty or
        // unlistable folder gives null.
        return files.fold(null as Date?) { newest, fileName ->
            val matcher = versionPattern.matcher(fileName)
            if (matcher.matches()) {
                matcher.group(1)?.toLongOrNull()?.let {
                    val date = Date(it)
                    if (newest == null || date > newest) {
                        date
                    } else {
                        newest
                    }
                } ?: newest
            } else {
                newest
            }
        }?.let {
            DateVersion(it)
        }
    }

    override fun fileFilter(version: Database.DatabaseVersion?): FileFilter {
        // Any other version, or null, uses epoch 0 as the cutoff.
        val versionDate = if (version is DateVersion) { version.value } else { Date(0) }
        return FileFilter { shouldDeleteFile(currentVersion = versionDate, file = it) }
    }

    private fun shouldDeleteFile(currentVersion: Date, file: File): Boolean {
        val matcher = versionPattern.matcher(file.name)
        return if (!matcher.matches()) {
            true
        } else {
            // Example: a cutoff of 2000 selects 1000.sqlite but keeps 2000.sqlite. Digits too
            // large for a Long become -1, so such files count as older than any cutoff at or after
            // epoch 0.
            Date(matcher.group(1)?.toLongOrNull() ?: -1).compareTo(currentVersion) < 0
        }
    }
}
