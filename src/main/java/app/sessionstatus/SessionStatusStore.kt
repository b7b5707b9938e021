/*
 * Keeps a status text for each session id in a SQLite table, reaching the database through the
 * provider on every call. saveSessions reconciles the table's rows with a session list inside one
 * transaction. loadStatuses reads back the non-null statuses of the asked ids. When the provider
 * gives null, saving does nothing and loading returns an empty list.
 */
package app.sessionstatus

import com.pritelor.core.model.ObjectIdentifier
import feature.sessionstatus.data.SessionStatusLocalSource
import net.sqlcipher.database.SQLiteDatabase
import schedule.model.Session

/**
 * The sessions' statuses in the event database's SessionStatus table (uid, status), which
 * SessionStatusUpdater creates; the database comes from the provider on each call.
 */
class SessionStatusStore(private val database: () -> SQLiteDatabase?) : SessionStatusLocalSource {

    /** Keeps a row for each listed session (its status stays) and drops the others. */
    override suspend fun saveSessions(sessions: List<Session>) {
        val db = database() ?: return
        db.beginTransaction()
        try {
            // Created here too, so the read and delete below work even before the table exists.
            db.execSQL("CREATE TABLE IF NOT EXISTS SessionStatus( uid TEXT PRIMARY KEY, status TEXT  )")
            val keep = sessions.map { it.id.toString() }.toSet()
            val stale = mutableListOf<String>()
            // Stale uids are only collected while the cursor is open; they are deleted after it
            // closes.
            db.rawQuery("SELECT uid FROM SessionStatus", arrayOf<String>()).use { cursor ->
                while (cursor.moveToNext()) {
                    cursor.getString(0)?.let { if (it !in keep) stale.add(it) }
                }
            }
            stale.forEach { db.delete("SessionStatus", "uid = ?", arrayOf(it)) }
            // INSERT OR IGNORE adds only missing uids, so an existing row keeps its status and a
            // repeated id adds no second row.
            sessions.forEach { db.execSQL("INSERT OR IGNORE INTO SessionStatus (uid) VALUES (?)", arrayOf<Any>(it.id)) }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    override suspend fun loadStatuses(ids: List<ObjectIdentifier>): List<Pair<ObjectIdentifier, String>> {
        val db = database() ?: return emptyList()
        // Keyed by each identifier's id; with duplicate ids the last identifier wins, and rows
        // whose uid was not asked for are skipped.
        val byId = ids.associateBy { it.id }
        val result = mutableListOf<Pair<ObjectIdentifier, String>>()
        db.rawQuery("SELECT uid, status FROM SessionStatus WHERE status IS NOT NULL", arrayOf<String>()).use { cursor ->
            while (cursor.moveToNext()) {
                byId[cursor.getString(0)]?.let { result.add(it to cursor.getString(1)) }
            }
        }
        return result
    }
}
