/*
 * Stores reminder statuses through a DAO and works out reminder states by combining that store
 * with event rows from a schedule database. Writes go straight to the DAO as entities keyed by
 * object id and type name, with the status enum's name stored as text. Reads run through one flow.
 * It first marks sessions whose reminder window has passed as disabled, then looks up stored
 * statuses for the remaining identifiers, and finally reports every still-unmatched requested
 * identifier as off. The database is taken from the first item of an Rx observable each time a
 * query runs, and each raw query runs inside a transaction.
 */
package reminder.data

import android.database.Cursor
import app.database3.parseDateTime
import app.extensions.rawQuery2
import app.reminder.Reminder
import app.reminder.ReminderStatus
import app.reminder.Session
import app.reminder.error.ReminderException
import app.reminder3.ReminderConfig
import app.util.AppLog
import app.util.SqlQuery
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType
import io.reactivex.Observable
import java.time.Instant
import java.time.ZonedDateTime
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.rx2.awaitFirst
import net.sqlcipher.SQLException
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteException

/**
 * currentTimeProvider is called once per event row in isPastCutoff to get the current instant.
 */
class LocalDataReminderSource(
    private val remindersDao: ReminderDao,
    private val scheduleDatabase: Observable<SQLiteDatabase>,
    private val config: ReminderConfig,
    private val currentTimeProvider: () -> Instant,
) : ReminderLocalSource {

    override suspend fun countReminders(status: Int): Int {
        return remindersDao.deleteById(status.toString())
    }

    override suspend fun setReminder(reminder: Reminder): Reminder {
        // A reminder without a status is returned unchanged and nothing is written.
        val reminderStatus = reminder.status ?: return reminder
        val reminderEntityResult = remindersDao.insert(
            ReminderEntity(
                id = reminder.objectIdentifier.id,
                type = reminder.objectIdentifier.objectType.type,
                status = reminderStatus.name
            )
        )
        // A negative row id means the write failed
        return reminderEntityResult?.takeIf { it >= 0 }?.let { reminder }
            ?: throw ReminderException()
    }

    override fun observeReminders(objectIdentifiers: List<ObjectIdentifier>?): Flow<Reminder> {
        return buildReminderFlow(objectIdentifiers)
    }

    /**
     * Returns the flow's first emission, or null if it emits nothing, so the earliest stage that
     * matches the identifier decides the result.
     */
    override suspend fun getReminder(objectIdentifier: ObjectIdentifier): Reminder? {
        return observeReminders(listOf(objectIdentifier)).firstOrNull()
    }

    override suspend fun getReminderOnSerials(): List<String> {
        return remindersDao.getIdsByStatus(ReminderStatus.ReminderOn.name)
    }

    override suspend fun getSessions(serials: List<String>): List<Session> {
        // Each serial is quoted and any single quote in it is doubled, so ids are embedded as SQL
        // string literals.
        val sessionQuery = SqlQuery.Builder()
            .table("event")
            .columns(*EventColumns.columns)
            .appendRaw("event.serial in (")
            .appendRaw(serials.joinToString(transform = { "'${it.replace("'", "''")}'" }))
            .appendRaw(")")
            .build()

        val result: MutableList<Session> = mutableListOf()
        val database = scheduleDatabase.awaitFirst()
        database.beginTransaction()
        var cursor: Cursor? = null
        try {
            cursor = database.rawQuery2(sessionQuery)
            database.setTransactionSuccessful()
        } catch (sqx: SQLiteException) {
            // A failed query is only logged: the cursor stays null, the read loop below does not
            // run, and an empty list is returned.
            AppLog.verbose("$database", "SQLException:  " + sqx.message)
        } finally {
            database.endTransaction()
        }
        cursor.use {
            while (it != null && it.moveToNext()) {
                val id = it.getString(0)
                val name = it.getString(1)
                val timeSart = it.parseDateTime(2)
                // Rows with no name or an unparseable start time are dropped.
                if (name != null && timeSart != null) {
                    result.add(
                        Session(
                            id = id,
                            title = name,
                            timeStart = timeSart
                        )
                    )
                }

            }
        }
        return result
    }


    private fun buildReminderFlow(serials: List<ObjectIdentifier>?): Flow<Reminder> =
        flow {
            // Every requested identifier starts in this set and is removed once some stage emits
            // for it; whatever remains is reported as off at the end.
            val reminderOff = serials?.toMutableSet() ?: mutableSetOf()
            try {
                val acceptedTypes = setOf(
                    ObjectType("session"),
                    ObjectType("private_session"),
                    ObjectType("invite_session")
                )

                // Only identifiers of the three session types with numeric ids reach the SQL,
                // joined unquoted, so ids 12 and 40 give "12, 40". With a null list no filter is
                // added and every event row is read.
                val serialParameters = serials
                    ?.filter { it.objectType in acceptedTypes && it.id.toLongOrNull() != null }
                    ?.joinToString { it.id }

                val sqlQuery = SqlQuery.Builder().apply {
                    table("event")
                    columns(*arrayOf("event.serial", "event.name", "event.time_start"))
                    if (serialParameters != null) {
                        appendRaw("event.serial in ($serialParameters)")
                    }
                }.build()

                val database = scheduleDatabase.awaitFirst()
                database.beginTransaction()
                var cursor: Cursor? = null

                try {
                    cursor = database.rawQuery2(sqlQuery)
                    database.setTransactionSuccessful()
                } catch (sqx: SQLiteException) {
                    AppLog.verbose("$database", "SQLException:  " + sqx.message)
                    // Unlike getSessions, a failed query here ends the flow with a
                    // ReminderException.
                    throw ReminderException(cause = sqx)
                } finally {
                    database.endTransaction()
                }

                cursor?.use {
                    while (it.moveToNext()) {
                        val sessionTimeStart = it.parseDateTime(2)
                        if (isPastCutoff(sessionTimeStart)) {
                            val serial = it.getString(0)
                            // For the row's serial, one Disabled reminder is emitted per accepted
                            // type, three in all, whatever type was requested.
                            acceptedTypes.forEach { objectType ->
                                val test = ObjectIdentifier(objectType, serial)
                                reminderOff.remove(test)
                                emit(Reminder(test, ReminderStatus.ReminderDisabled))
                            }

                        }
                    }
                }

                if (serials != null) {
                    // Query existing reminders

                    val fetched: MutableList<ReminderEntity> = mutableListOf()

                    val serialTypes = serials.map { it.objectType.type }.distinct()

                    // This set is taken after the past-cutoff removals, so those sessions are not
                    // looked up again.
                    val serialIds = reminderOff.map { it.id }

                    // Ids go to the DAO in batches of at most 900, so 2000 ids make three calls of
                    // 900, 900 and 200.
                    serialIds
                        .chunked(900)
                        .forEach { chunk ->
                            fetched.addAll(remindersDao.getRemindersByTypesAndIds(serialTypes, chunk))
                        }
                    fetched.forEach {
                        val serial = ObjectIdentifier(ObjectType(it.type), it.id)
                        val result = try {
                            // A stored status text that names no ReminderStatus constant is
                            // treated as disabled.
                            ReminderStatus.valueOf(it.status)
                        } catch (e: IllegalArgumentException) {
                            ReminderStatus.ReminderDisabled
                        }
                        reminderOff.remove(serial)
                        emit(Reminder(serial, result))
                    }
                }
            } catch (e: SQLException) {
                throw ReminderException(cause = e)
            }

            // Emit off statuses for reminders that have no data.
            reminderOff.forEach {
                emit(Reminder(it, ReminderStatus.ReminderOff))
            }
        }

    /**
     * True when now is strictly after the start minus reminderTimeframe minutes. With a 15-minute
     * frame and a 10:00 start, the cutoff is 09:45, so 09:50 counts as past. A null start is never
     * past.
     */
    private fun isPastCutoff(time: ZonedDateTime?): Boolean {
        val cutoff = time?.minusMinutes(config.reminderTimeframe())?.toInstant() ?: return false
        return currentTimeProvider().compareTo(cutoff) > 0
    }
}
