/*
 * Creates the SessionStatus table and its status index in the app's current SQLCipher database,
 * which is fetched through the app component on every access rather than cached. Construction
 * creates them immediately when a database exists. ensureSessionTable repeats the work only when
 * the database is open and not locked by other threads. Both statements use IF NOT EXISTS, so
 * repeated runs do not fail.
 */
package app.database.data

import app.extensions.defaultInstance
import app.extensions.getComponent
import app.util.AppLog
import app.wiring.AppComponent
import net.sqlcipher.SQLException
import net.sqlcipher.database.SQLiteDatabase

/**
 * Helper class to create the SessionStatus table on the database.
 */
class SessionStatusUpdater {

    init {
        if (isDatabaseAvailable()) createSessionTable()
    }

    private fun isDatabaseAvailable() = getDatabase() != null

    private fun createSessionTable() {
        getDatabase()?.apply {
            try {
                // When reached from ensureSessionTable, this transaction is nested inside the one
                // begun there.
                beginTransaction()
                execSQL("CREATE TABLE IF NOT EXISTS SessionStatus( uid TEXT PRIMARY KEY, status TEXT  )")
                execSQL("CREATE INDEX IF NOT EXISTS \"SessionStatus_Status\" ON SessionStatus (status);")
                setTransactionSuccessful()
            } catch (e: IllegalStateException) {
                AppLog.verbose(TAG, "IllegalStateException: ${e.message}")
            } catch (e: SQLException) {
                AppLog.verbose(TAG, "SQLException: ${e.message}")
            } finally {
                endTransaction()
            }
        }
    }

    private val isDatabaseBusy: Boolean
        get() {
            val dbHandle: SQLiteDatabase = getDatabase() ?: return true
            // A missing or closed database counts as busy, so ensureSessionTable does nothing in
            // either case.
            return if (dbHandle.isOpen) dbHandle.isDbLockedByOtherThreads else true
        }

    fun ensureSessionTable() {
        if (!isDatabaseBusy && isDatabaseAvailable()) {
            AppLog.verbose(TAG, "Setting up the SessionStatus table")
            val database = getDatabase()
            try {
                database?.beginTransaction()
                createSessionTable()
                database?.setTransactionSuccessful()
            } finally {
                database?.endTransaction()
            }
        }
    }

    fun getDatabase(): SQLiteDatabase? {
        return defaultInstance().getComponent(AppComponent::class).createLocalSource().getCurrentDatabase()?.nativeDatabase as? SQLiteDatabase
    }

    companion object {
        private const val TAG = "DatabaseSessionStatusUpdater"
    }
}
