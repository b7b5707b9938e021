/*
 * Keeps registration rows (id, type, status) in the user database and reads session data from a
 * separate schedule database. Each database comes from an observable whose first emission is
 * awaited before every call. Writes are upserts inside a transaction. loadByIds and merge first
 * confirm that the three session-type tables exist, then join them to decide each event's object
 * type. Any failure there yields an empty list or the unchanged input. observeAll combines the
 * latest emission of both databases with the identifiers and hands them, together with this
 * source, to RegistrationSourceFlowBuilder.
 */
package app.registration.data

import android.content.ContentValues
import android.database.Cursor
import android.database.DatabaseUtils
import com.pritelor.core.model.EntityTypes
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType
import registration4.DataAccessException
import registration4.Registration
import registration4.RegistrationStatus
import app.extensions.rawQuery2
import io.reactivex.BackpressureStrategy
import io.reactivex.Observable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.reactive.asFlow
import kotlinx.coroutines.rx2.awaitFirst
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteException
import app.database3.SessionTypes
import app.database3.parseDateTime
import app.registration.timing.RegistrationTimeSpan as SessionData
import app.util.AppLog
import app.util.SqlQuery
import com.pritelor.registration.feature.data.local.RegistrationTable

class UserDataRegistrationSource(
    private val userDatabase: Observable<SQLiteDatabase>,
    private val scheduleDatabase: Observable<SQLiteDatabase>
) : ContentRepository {

    companion object

    /**
     * The tables the session-type join needs. buildTableNamesQuery compares its distinct row count
     * with this list's size, so a table added to the join must also be added here.
     */
    private val tableNames = listOf("type", "type_definition", "type_event_links")

    /**
     * Selects event id and type name for events linked to a type named 'Private Session' or
     * 'Invite Session' whose type_definition table_name is 'event'. An empty list adds no id
     * filter, so every matching event is returned.
     */
    private fun buildSessionTypeQuery(sessionIds: List<String> = emptyList()): SqlQuery {
        val query = SqlQuery.Builder()
            .table("type_event_links")
            .columns(
                *arrayOf(
                    "type_event_links.event_id",
                    "type.name"
                )
            )
            .build()

        query.append(" JOIN type ON")
        query.append("type_event_links.type_id = type.id")
        query.append(" JOIN type_definition ON")
        query.append("type.id = type_definition.type_id")
        query.append(" AND type.name IN (")
        query.append("'Private Session','Invite Session'")
        query.append(")")
        query.append(" WHERE type_definition.table_name = ('event')")

        if (sessionIds.isNotEmpty()) {
            // Each id is escaped and quoted, so ids a and b produce " AND
            // type_event_links.event_id in ('a','b')".
            val eventIds = sessionIds.joinToString(prefix = " AND type_event_links.event_id in (", postfix = ")", transform = { DatabaseUtils.sqlEscapeString(it) })
            query.append(eventIds)
        }

        return query
    }

    /**
     * Returns the ids of rows whose status is Registered or Mandatory. If the query throws
     * SQLiteException, the cursor stays null and an empty list is returned. The cursor is read
     * after the transaction has ended.
     */
    override suspend fun loadIds(): List<String> {
        val query = SqlQuery.Builder()
            .table(RegistrationTable.tableName())
            .columns(*arrayOf("id"))
            .appendRaw("status in (")
            .appendRaw("'${RegistrationStatus.Registered}',")
            .appendRaw("'${RegistrationStatus.Mandatory}'")
            .appendRaw(")")
            .build()
        val ids = ArrayList<String>()
        val database = userDatabase.awaitFirst()
        database.beginTransaction()
        var cursor: Cursor? = null
        try {
            cursor = database.rawQuery2(query)
            database.setTransactionSuccessful()
        } catch (e: SQLiteException) {
            AppLog.verbose("$database", "SQLException:  ${e.message}")
        } finally {
            database.endTransaction()
        }
        cursor?.use { c ->
            while (c.moveToNext()) {
                ids.add(c.getString(0))
            }
        }

        return ids
    }

    override suspend fun fetch(objectIdentifier: ObjectIdentifier): Registration {
        // Takes the first inner flow from observeAll, then its first registration. If no row
        // matches, Flow.first throws NoSuchElementException.
        return observeAll(setOf(objectIdentifier)).first().first()
    }

    override suspend fun save(registration: Registration): Registration {
        // A registration without a status is returned as is, and nothing is written.
        val status = registration.status ?: return registration
        val values = ContentValues()
        values.put("id", registration.objectIdentifier.id)
        values.put("type", registration.objectIdentifier.objectType.type)
        values.put("status", status.name)

        var rowId: Long? = null
        val database = userDatabase.awaitFirst()
        database.beginTransaction()
        try {
            // CONFLICT_REPLACE overwrites a row that clashes on a unique key instead of failing.
            // Android returns -1 when the insert fails.
            rowId = database.insertWithOnConflict(RegistrationTable.tableName(), null, values, SQLiteDatabase.CONFLICT_REPLACE)
            database.setTransactionSuccessful()
        } catch (e: SQLiteException) {
            AppLog.verbose("$database", "SQLException:  ${e.message}")
        } finally {
            database.endTransaction()
        }

        // rowId stays null when SQLiteException was caught. A negative rowId means the insert
        // failed. Both cases raise DataAccessException.
        if (rowId == null || rowId < 0L) {
            throw DataAccessException()
        } else {
            return registration
        }
    }

    /**
     * Within one transaction, optionally deletes every row, then upserts each registration that
     * has a status. Registrations without a status are still part of the returned list.
     */
    override suspend fun replaceAll(
        registrations: List<Registration>,
        clear: Boolean
    ): List<Registration> {
        var copy: List<Registration>? = null
        val database = userDatabase.awaitFirst()
        database.beginTransaction()

        try {
            if (clear) database.delete(RegistrationTable.tableName(), null, emptyArray<String>())
            copy = registrations.map {

                it.status?.let { status ->

                    val values = ContentValues()
                    values.put("id", it.objectIdentifier.id)
                    values.put("type", it.objectIdentifier.objectType.type)
                    values.put("status", status.name)

                    val rowId = database.insertWithOnConflict(RegistrationTable.tableName(), null, values, SQLiteDatabase.CONFLICT_REPLACE)
                    // DataAccessException is not a SQLiteException, so it escapes the catch below.
                    // The transaction then ends without success and is rolled back, including the
                    // delete.
                    if (rowId < 0) {
                        throw DataAccessException()
                    }

                }
                it
            }

            database.setTransactionSuccessful()

        } catch (e: SQLiteException) {
            AppLog.verbose("$database", "SQLException:  ${e.message}")
        } finally {
            database.endTransaction()
        }

        // copy is null only when a SQLiteException was caught. In that case the transaction was
        // rolled back and the caller gets DataAccessException.
        return copy ?: throw DataAccessException()
    }

    /**
     * combine emits again whenever either database observable emits. LATEST keeps only the newest
     * database if the collector falls behind. flowOf(identifiers) emits once, so later emissions
     * reuse the same identifiers, null included.
     */
    override fun observeAll(identifiers: Set<ObjectIdentifier>?): Flow<Flow<Registration>> {
        return combine(
            userDatabase.toFlowable(BackpressureStrategy.LATEST).asFlow(),
            scheduleDatabase.toFlowable(BackpressureStrategy.LATEST).asFlow(),
            flowOf(identifiers),
            RegistrationSourceFlowBuilder(identifiers, this)
        )
    }

    /**
     * Any exception, including a closed database, results in an empty list instead of propagating.
     */
    override suspend fun loadByIds(ids: List<String>): List<ObjectIdentifier> {
        val query = buildSessionTypeQuery(ids)
        @Suppress("TooGenericExceptionCaught") val identifiers = try {
            val db = scheduleDatabase.awaitFirst()
            if (!db.isOpen) throw android.database.sqlite.SQLiteException("Database is closed")
            // The session type tables may not exist yet in the schedule database
            val hasRequiredTables = db.rawQuery2(buildTableNamesQuery()).use {
                // The count is 3 only when every listed table exists in sqlite_master.
                it.count == tableNames.size
            }
            if (hasRequiredTables.not()) emptyList()
            else {
                val sessions = ArrayList<ObjectIdentifier>()
                db.rawQuery2(query).use { cursor ->
                    while (cursor.moveToNext()) {
                        val sessionId = cursor.getString(0)
                        val eventTypeName = cursor.getString(1)
                        // The type name chooses the object type. Names other than the two session
                        // names map to EntityTypes.sessionType.
                        val objectType: ObjectType = when (eventTypeName) {
                            "Private Session" -> SessionTypes.privateSession
                            "Invite Session" -> SessionTypes.inviteSession
                            else -> EntityTypes.sessionType
                        }
                        sessions.add(ObjectIdentifier(objectType, sessionId))
                    }
                    sessions
                }
            }
        } catch (e: Exception) {
            emptyList()
        }
        return identifiers
    }

    /**
     * For each joined row whose event id equals a registration's id, replaces that registration
     * with a copy carrying the session object type. The replaced entry moves to the end: [A,B,C]
     * with a row for A gives [B,C,A'].
     */
    override suspend fun merge(registrations: List<Registration>): List<Registration> {
        val query = buildSessionTypeQuery()
        @Suppress("TooGenericExceptionCaught")
        return try {
            val db = scheduleDatabase.awaitFirst()
            if (!db.isOpen) throw android.database.sqlite.SQLiteException("Database is closed")
            val hasRequiredTables = db.rawQuery2(buildTableNamesQuery()).use { cursor ->
                cursor.count == tableNames.size
            }
            // Missing tables, like any exception, return the input unchanged.
            if (hasRequiredTables.not()) registrations
            else {
                val copy = registrations.toMutableList()
                db.rawQuery2(query).use { cursor ->
                    while (cursor.moveToNext()) {
                        val sessionId = cursor.getString(0)
                        val eventTypeName = cursor.getString(1)
                        val objectType = when (eventTypeName) {
                            "Private Session" -> SessionTypes.privateSession
                            "Invite Session" -> SessionTypes.inviteSession
                            else -> EntityTypes.sessionType
                        }
                        // find searches the original list and returns only its first registration
                        // with that id.
                        registrations.find { it.objectIdentifier.id == sessionId }?.let {
                            copy.remove(it)
                            copy.add(it.copy(objectIdentifier = ObjectIdentifier(objectType, sessionId)))
                        }
                    }
                }
                copy
            }
        } catch (e: Exception) {
            registrations
        }
    }

    /**
     * Lists which of the tableNames exist. The names come from the fixed list and are quoted
     * inline.
     */
    private fun buildTableNamesQuery() = SqlQuery.Builder()
        .table("sqlite_master")
        .distinct(true)
        .columns(*arrayOf("tbl_name"))
        .appendRaw("tbl_name in (${tableNames.joinToString(transform = { "'$it'" })})")
        .build()

    /**
     * A cold flow that runs the query again on each collection. It expects the columns in the
     * order id, type, status. RegistrationStatus.valueOf throws IllegalArgumentException for an
     * unknown status. use closes the cursor when the flow completes, fails or is cancelled.
     */
    internal fun query(database: SQLiteDatabase, query: SqlQuery): Flow<Registration> {
        return flow {
            database.rawQuery2(query).use { cursor ->
                while (cursor.moveToNext()) {
                    val identifier = ObjectIdentifier(ObjectType(cursor.getString(1)), cursor.getString(0))
                    emit(Registration(identifier, RegistrationStatus.valueOf(cursor.getString(2))))
                }
            }
        }
    }

    /**
     * Returns span data keyed by serial for serial plus serials. An empty serials list returns an
     * empty map without querying, even though serial is given.
     */
    override suspend fun loadTimeSpans(serial: String, serials: List<String>): Map<String, SessionData> {
        if (serials.isEmpty()) return emptyMap()
        val query = SqlQuery.Builder()
            .table("event")
            .columns(
                *arrayOf(
                    "serial",
                    "name",
                    "time_start",
                    "time_stop"
                )
            )
            .appendRaw("serial in (")
            .appendRaw((listOf(serial) + serials).joinToString(transform = { DatabaseUtils.sqlEscapeString(it) }))
            .appendRaw(")")
            .build()
        val map = mutableMapOf<String, SessionData>()
        val db = scheduleDatabase.awaitFirst()
        db.rawQuery2(query).use { cursor ->
            while (cursor.moveToNext()) {
                val sessionSerial = cursor.getString(0)
                val title = cursor.getString(1)
                val start = cursor.parseDateTime(2)
                val stop = cursor.parseDateTime(3)
                // Rows whose start or stop does not parse are dropped. If a serial occurs twice,
                // the later row overwrites the earlier one.
                if (start != null && stop != null) {
                    map[sessionSerial] = SessionData(sessionSerial, title, start, stop)
                }
            }
        }
        return map
    }
}
