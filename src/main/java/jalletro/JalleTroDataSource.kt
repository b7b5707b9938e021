package jalletro

import android.database.Cursor
import android.database.sqlite.SQLiteException
import event.EventColumns
import event.EventVisibility
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.proxy.data.local.RegistrationTable
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.rxkotlin.Flowables
import app.extensions.executeQuery
import datasource.ItemSource
import schedule.model.Session
import database.readDateTime
import database.toSequence
import net.sqlcipher.database.SQLiteDatabase
import registration4.RegistrationStatus
import app.schedule4.ScheduleItemTypes
import app.util.SqlQuery

/**
 * Data source for fetching invited sessions.
 *
 * The invited sessions are loaded from the schedule database in a single query for all
 * invited event IDs.
 *
 * @property scheduleDatabaseObservable Observable stream of the schedule database
 * @property userDatabaseObservable Observable stream of the user database
 */
open class JalleTroDataSource(
        private val scheduleDatabaseObservable: Observable<SQLiteDatabase>,
        private val userDatabaseObservable: Observable<SQLiteDatabase>,
) : ItemSource {

    /** Table names required for the invited sessions query. */
    private val tableNames = listOf("type", "type_definition", "type_event_links")

    /**
     * Loads invited sessions based on the events from the user and schedule databases.
     *
     * This method fetches all invited event IDs from the user database and loads their
     * sessions from the schedule database in one query.
     *
     * @param allowedStatus the set of registration statuses to filter by
     * @param databases the combined user and schedule database instances
     * @return list of [Session] instances, or an empty list
     */
    private fun loadInvitedSessions(
            allowedStatus: Set<RegistrationStatus>,
            databases: Pair<SQLiteDatabase?, SQLiteDatabase?>,
    ): List<Session> {
        // Both databases must be present and open. A null or closed database throws
        // SQLiteException, except when the registration table is missing or no invites are found,
        // which give an empty list first.
        val (userDatabase, scheduleDatabase) = databases
        val invitedEventIds = mutableListOf<ObjectIdentifier>()

        // Load the event IDs
        userDatabase?.run {
            // Returning null from run falls through to the elvis below and throws SQLiteException.
            if (!userDatabase.isOpen) return@run null

            // Check if table exists before querying
            val registrationTableExists =
                    executeQuery(userDatabase, buildTableCheckQuery(listOf(RegistrationTable.tableName())))
                            .use { cursor -> cursor.count == 1 }
            // A user database without the registration table gives an empty list instead of an
            // error.
            if (!registrationTableExists) {
                return emptyList()
            }

            // Builds a quoted list, e.g. 'Invited', 'Registered'. An empty set would give "status
            // in ()".
            val statuses = allowedStatus.joinToString { "'" + it.name + "'" }

            // Get the event identifiers for each invited event
            val eventQuery =
                    SqlQuery.Builder()
                            .table(RegistrationTable.tableName())
                            .columns(*RegistrationTable.columns)
                            .appendRaw("type = 'invite_session'")
                            .appendRaw(" AND ")
                            .appendRaw("status in (" + statuses + ")")
                            .build()

            executeQuery(userDatabase, eventQuery).use { cursor: Cursor ->
                while (userDatabase.isOpen && cursor.moveToNext()) {
                    // Only column 0 is read as the event id; its order depends on
                    // RegistrationTable.columns.
                    val id = cursor.getString(0)
                    invitedEventIds.add(ObjectIdentifier(ScheduleItemTypes.inviteSessionType, id))
                }
            }
        } ?: throw SQLiteException("User Database is closed")

        // If no invited events are found, return empty list
        if (invitedEventIds.isEmpty()) {
            // Returns early so the schedule database is not queried with an empty IN list.
            return emptyList()
        }

        // Load the invited sessions for the selected event IDs
        val legacySessionsLoaded =
                scheduleDatabase?.run {
                    // As above, null from run leads to the "Schedule Database is closed"
                    // exception.
                    if (!scheduleDatabase.isOpen) return@run null
                    // Check if tables exist before querying
                    val tablesExist =
                            executeQuery(scheduleDatabase, buildTableCheckQuery(tableNames))
                                    .use { cursor -> cursor.count == tableNames.size }
                    // All three join tables must exist: the distinct name count has to equal
                    // tableNames.size.
                    if (!tablesExist) {
                        return emptyList()
                    }
                    // Rows without start or end times are skipped.
                    executeQuery(scheduleDatabase, buildEventQuery(invitedEventIds)).use { cursor ->
                        cursor.toSequence()
                                .mapNotNull { mapEvent(it) }
                                .toList()
                    }
                } ?: throw SQLiteException("Schedule Database is closed")
        // Return all found sessions
        return legacySessionsLoaded
    }

    /**
     * Builds a SQL query to check if a table exists.
     *
     * @param tableNames the list of table names to check for existence
     * @return SQL query to verify table existence
     */
    private fun buildTableCheckQuery(tableNames: List<String>): SqlQuery {
        // This queries sqlite_master for distinct table names; the count of returned rows tells
        // how many of the names exist.
        return SqlQuery.Builder()
                .table("sqlite_master")
                .distinct(true)
                .columns(*arrayOf("tbl_name"))
                .appendRaw("tbl_name in (" + tableNames.joinToString { "'" + it + "'" } + ")")
                .build()
    }

    /**
     * Builds a SQL query to fetch events for the given IDs from the schedule database.
     *
     * Builds an IN clause with all the event IDs to fetch them in a single query instead of
     * executing one query per ID.
     *
     * @param invitedEventIds the list of invited IDs to fetch details for
     * @return SQL query with all session fields and event information
     */
    private fun buildEventQuery(invitedEventIds: List<ObjectIdentifier>): SqlQuery {
        return SqlQuery.Builder()
                .table("event")
                .columns(*EventColumns.columns, "type.name")
                .build()
                .apply {
                    // Each fragment is followed by a space, so the SQL tokens stay apart.
                    append(" JOIN type_event_links ON")
                    append("event.serial = type_event_links.event_id")
                    append(" JOIN type ON")
                    append("type_event_links.type_id = type.id")
                    append(" JOIN type_definition ON")
                    append("type.id = type_definition.type_id")
                    append(" LEFT JOIN venue ON")
                    append("event.venue = venue.serial")
                    append(" LEFT JOIN Allowed ON")
                    // The serial is cast to TEXT because Allowed.id is compared as text.
                    append(" CAST (event.serial as TEXT) = Allowed.id")
                    append(" WHERE COALESCE(event.is_tba, 0) != 1")
                    // These WHERE conditions on Allowed turn the LEFT JOIN into an inner join, so
                    // events with no Allowed row are dropped.
                    append(" AND Allowed.type = 'event'")
                    append(" AND Allowed.allowed != " + EventVisibility.getInvisibleColumnValue())
                    append(" AND type_definition.table_name = ('event')")
                    // Ids are quoted as text while event.serial is compared to them, relying on
                    // SQLite type affinity.
                    val idList = invitedEventIds.joinToString { "'" + it.id + "'" }
                    append(" AND event.serial IN (" + idList + ")")
                }
    }

    /**
     * Returns a Flowable of invited sessions, combining the user database, the schedule database
     * and the allowed registration statuses.
     *
     * @return Flowable that emits lists of [Session] objects
     */
    override val items: Flowable<List<Session>> get() {
        // Invited, registered and waitlisted invite registrations are all shown.
        val statuses =
                setOf(RegistrationStatus.Invited, RegistrationStatus.Registered, RegistrationStatus.WaitListed)
        val personalFlowable = userDatabaseObservable.toFlowable(BackpressureStrategy.LATEST)
        val scheduleFlowable = scheduleDatabaseObservable.toFlowable(BackpressureStrategy.LATEST)
        // The query runs again whenever either database emits, once both have emitted at least
        // once.
        return Flowables.combineLatest(personalFlowable, scheduleFlowable).map {
            loadInvitedSessions(statuses, it)
        }
    }

    /**
     * Maps a database row to a [Session] object.
     *
     * @param cursor Database row to map
     * @return [Session] object or `null` if data is invalid
     */
    protected open fun mapEvent(cursor: Cursor): Session? {
        // Column indexes follow EventColumns.columns order: 0 id, 1 name, 2 start, 3 end, 4
        // venue name, 5 picture url, 6 subtitle, and 7 the appended type.name.
        val startAt = cursor.readDateTime(2)
        val endAt = cursor.readDateTime(3)

        return when {
            // If either time is not present we skip this item
            startAt != null && endAt != null ->
                    Session(
                            id = cursor.getString(0),
                            title = cursor.getString(1),
                            timeStart = startAt,
                            timeStop = endAt,
                            venue = cursor.getString(4),
                            pictureUrl = cursor.getString(5),
                            subtitle = cursor.getString(6),
                    )
            else -> null
        }
    }
}
