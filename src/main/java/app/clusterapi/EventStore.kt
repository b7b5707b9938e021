/*
 * Keeps the cluster's events in one SQLCipher table and lets readers watch it. Every write bumps a
 * counter in a state flow, and getEvents maps each counter value to a fresh query of the whole
 * table. saveEvents swaps the whole list inside one transaction, and saveEvent replaces a single
 * row. values and event convert an EventDTO to and from a row, one column per field.
 */
package app.clusterapi

import android.content.ContentValues
import android.database.Cursor
import com.pritelor.multievent.data.AppDatabaseEventsTable
import java.time.ZoneId
import java.time.ZonedDateTime
import java.util.Date
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map
import net.sqlcipher.database.SQLiteDatabase

/**
 * The events of the app's cluster in the app database's events table: the source of truth of
 * the event repository. Readers get the stored list again after each write.
 */
class EventStore(private val database: SQLiteDatabase) {

    private val table = AppDatabaseEventsTable.tableName()
    /**
     * The value only marks change: each write adds one, so the flow, which skips equal values,
     * always emits. A new collector gets the current value at once, and so an initial query.
     */
    private val changes = MutableStateFlow(0)

    /**
     * The stored events, or null while none is stored (so the Store fetches them first); [key]
     * (the app code) names the store, whose table holds one app's events.
     */
    fun getEvents(key: String): Flow<List<EventDTO>?> = changes.map { query(null, null).ifEmpty { null } }

    suspend fun saveEvents(key: String, events: List<EventDTO>) {
        // The delete and the inserts share one transaction: without setTransactionSuccessful,
        // endTransaction rolls them back, so an exception leaves the old rows in place.
        database.beginTransaction()
        try {
            database.delete(table, null, null)
            events.forEach { database.insert(table, null, values(it)) }
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
        // Readers are told only after the commit; a thrown exception skips this line.
        changes.value++
    }

    suspend fun deleteEvents() {
        database.delete(table, null, null)
        changes.value++
    }

    /** Stores one event in place of the one with its id; false if it couldn't be written. */
    suspend fun saveEvent(event: EventDTO): Boolean {
        // replace returns -1 on failure; the counter moves either way, so readers query again even
        // then.
        val saved = database.replace(table, null, values(event)) != -1L
        changes.value++
        return saved
    }

    /** The stored event with that id or original code, if any. */
    suspend fun findEvent(appCode: String, eventCode: String): EventDTO? =
        query("id = ? OR original_code = ?", arrayOf(eventCode, eventCode)).firstOrNull()

    /**
     * Reads every column of the matching rows, or of all rows when selection is null, in cursor
     * order; use closes the cursor after toList has drained the sequence.
     */
    private fun query(selection: String?, args: Array<String>?): List<EventDTO> =
        database.query(table, null, selection, args, null, null, null).use { c ->
            generateSequence { if (c.moveToNext()) event(c) else null }.toList()
        }

    private fun values(e: EventDTO) = ContentValues().apply {
        put("id", e.id)
        put("title", e.title)
        // Times are stored as ZonedDateTime's text, zone included, which event reads back with
        // ZonedDateTime.parse.
        put("start_date_tz", e.startDateTime.toString())
        put("end_date_tz", e.endDateTime.toString())
        put("tz", e.timeZone.id)
        put("city", e.city)
        put("country", e.country)
        // Coordinates go in as text; event turns text that doesn't parse as a number into null.
        put("gps_lat", e.latitude?.toString())
        put("gps_lng", e.longitude?.toString())
        put("picture_url", e.image)
        put("picture_thumb", e.thumbImage)
        put("background_image_url", e.backgroundImage)
        put("description", e.description)
        put("website", e.website)
        put("venue", e.venue)
        put("active", e.isActive)
        put("original_id", e.originalId)
        put("original_code", e.originalCode)
        put("registration_link", e.registrationLink)
        put("password_reset_page_url", e.passwordResetPageUrl)
        put("auth_url", e.authUrl)
        put("auth_token", e.authToken)
        put("login_required", e.isLoginRequired)
        put("extra", e.extra)
        put("magic_link_enabled", e.isMagicLinkEnabled)
        put("access_timestamp", e.accessDate?.time)
        put("featured", e.isFeatured)
        put("private_code", e.privateCode)
        // Codes are comma-joined: {A, B} is stored as "A,B" and read back as {A, B}. The empty set
        // is stored as "", which event splits to [""] and filters back to the empty set.
        put("private_codes", e.privateCodes.joinToString(","))
        put("min_app_version", e.minimumAppVersion)
    }

    private fun event(c: Cursor): EventDTO {
        // SQL NULL is checked first so it maps to null; getColumnIndexOrThrow throws on a column
        // the table lacks.
        fun text(column: String): String? = c.getColumnIndexOrThrow(column).let { if (c.isNull(it)) null else c.getString(it) }
        fun flag(column: String) = c.getInt(c.getColumnIndexOrThrow(column)) != 0
        // id must be present, since the !! throws otherwise. The start, end and zone columns must
        // hold parsable text, because parse and ZoneId.of fail on null.
        return EventDTO(
            id = text("id")!!,
            title = text("title"),
            startDateTime = ZonedDateTime.parse(text("start_date_tz")),
            endDateTime = ZonedDateTime.parse(text("end_date_tz")),
            timeZone = ZoneId.of(text("tz")),
            city = text("city"),
            country = text("country"),
            latitude = text("gps_lat")?.toDoubleOrNull(),
            longitude = text("gps_lng")?.toDoubleOrNull(),
            image = text("picture_url"),
            thumbImage = text("picture_thumb"),
            backgroundImage = text("background_image_url"),
            description = text("description"),
            website = text("website"),
            venue = text("venue"),
            isActive = flag("active"),
            originalId = text("original_id"),
            originalCode = text("original_code"),
            registrationLink = text("registration_link"),
            passwordResetPageUrl = text("password_reset_page_url"),
            authUrl = text("auth_url"),
            authToken = text("auth_token"),
            isLoginRequired = flag("login_required"),
            extra = text("extra"),
            isMagicLinkEnabled = flag("magic_link_enabled"),
            accessDate = text("access_timestamp")?.toLongOrNull()?.let { Date(it) },
            isFeatured = flag("featured"),
            privateCode = text("private_code"),
            privateCodes = text("private_codes").orEmpty().split(",").filter { it.isNotEmpty() }.toSet(),
            minimumAppVersion = text("min_app_version")
        )
    }
}
