/*
 * Imports legacy schedule and attendee databases into the current database managers, then deletes
 * the old databases folder. run works only when that folder exists and, if there is an event code,
 * runs both migrations at once on the IO dispatcher and waits for both. Each migration reads the
 * old file path from the default store and clears the key. If its manager has no database open, it
 * submits the file as a full update, deletes the file and opens the event.
 */
package app.database.data

import android.content.Context
import app.crypto.store.PreferenceRegistry
import app.database.attendee.DateVersion
import app.progress.CountingSource
import app.schedule2.LongVersion
import app.util.ValueUtil
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.StoreProvider
import com.selbero.azimov.model.ModelBootstrap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.catch
import okio.source
import java.io.File
import java.util.Date
import java.util.regex.Pattern

class DatabaseLegacyMigration(
    private val context: Context,
    private val secureStorage: PreferenceRegistry,
    private val appInfoProvider: AppInfoProvider,
    private val preferenceHelper: StoreProvider,
    private val scheduleDatabaseManager: DatabaseManager,
    private val attendeeDatabaseManager: DatabaseManager
) {

    suspend fun run() {
        val dir = "${File.separator}"
        val databases = File("${ModelBootstrap.getFilesFolder(context)}${dir}databases$dir")
        // With no legacy folder there is nothing to migrate, so the preference keys are left as
        // they are.
        if (!databases.exists()) {
            return
        }

        val currentEventId = appInfoProvider.appInfo.eventCode
        // A null or empty event code skips both migrations, but the folder is still deleted below.
        if (!currentEventId.isNullOrEmpty()) {
            withContext(Dispatchers.IO) {
                awaitAll(
                    async {
                        migrateScheduleDb(currentEventId)
                    },
                    async {
                        migrateAttendeeDb(databases, currentEventId)
                    }
                )
            }
        }

        // awaitAll has returned by this point, so both migrations have finished before their
        // folder is removed.
        databases.deleteRecursively()
    }

    private suspend fun migrateScheduleDb(eventId: String) {
        val storeDefault = preferenceHelper.getDefaultStore()
        val key = "db_path_key$eventId"
        val oldScheduledDatabasePath = storeDefault.getString(key, null)
        // The key is cleared before any checks, so this migration is tried at most once per event,
        // even when the file is missing.
        storeDefault.remove(key)
        // An already open database is never replaced by the legacy one.
        if (oldScheduledDatabasePath != null && scheduleDatabaseManager.currentDatabase == null) {
            val currentDatabaseFile = File(oldScheduledDatabasePath)
            if (currentDatabaseFile.exists()) {
                val updateDatabase = DatabaseManager.Update.FullDatabase(
                    CountingSource(
                        delegate = currentDatabaseFile.source(),
                        length = currentDatabaseFile.length()
                    ),
                    eventId,
                    LongVersion(1) // legacy db version is 1
                )
                // Submit errors are dropped, so the flow always ends and the delete and open below
                // still run.
                scheduleDatabaseManager.submit(updateDatabase)
                    .catch { }
                    .collect {}  // force terminal flow op
                currentDatabaseFile.delete()
                scheduleDatabaseManager.open(eventId)
            }
        }
    }

    private suspend fun migrateAttendeeDb(databases: File, eventId: String) {
        val storeDefault = preferenceHelper.getDefaultStore()
        val prefKey = storeDefault.getString("pref_db_version_path", null)
        storeDefault.remove("pref_db_version_path")
        storeDefault.remove("attendee_version_key")
        if (prefKey != null && attendeeDatabaseManager.currentDatabase == null) {
            val prevDatabaseFile = File(prefKey)
            if (prevDatabaseFile.exists()) {
                val store = secureStorage.getEventStore(eventId)
                // The attendee version is stored in the event's secure store under the SHA-256 of
                // the old file path.
                val key = ValueUtil.sha256(prevDatabaseFile.path)
                val version = store.getString(key, null)
                store.remove(key)

                // Without a stored version the file is not imported and is left for the cleanup
                // below.
                if (version != null) {
                    // The Date(0) version places the imported data at the epoch.
                    val updateDatabase = DatabaseManager.Update.FullDatabase(
                        CountingSource(
                            delegate = prevDatabaseFile.source(),
                            length = prevDatabaseFile.length()
                        ),
                        eventId,
                        DateVersion(Date(0)),
                        version
                    )
                    attendeeDatabaseManager.submit(updateDatabase)
                        .catch { }
                        .collect {}  // force terminal flow op

                    prevDatabaseFile.delete()
                    attendeeDatabaseManager.open(eventId)
                }
            }
        }

        // For example, "abc_attendees.sqlite3" gives group 1 "abc", the event whose secure-store
        // entry is cleared.
        val pattern = Pattern.compile("(.+)_attendees\\.sqlite(\\d+).*")

        // listFiles returns null if the folder cannot be read, and then nothing is removed.
        databases.listFiles()?.forEach {
            val matcher = pattern.matcher(it.name)
            if (matcher.find()) {
                matcher.group(1)?.let { foundEventId ->
                    val path = ValueUtil.sha256(it.path)
                    val store = secureStorage.getEventStore(foundEventId)
                    store.remove(path)
                    it.delete()
                }
            }
        }
    }
}
