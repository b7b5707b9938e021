/*
 * Reads schedule data (sessions, categories, venue categories, event type links and key/value
 * extensions) from an SQLCipher database and exposes each result as an RxJava Flowable. Every
 * public getter maps each database emitted by databaseObservable through a query method, directly
 * or via queryList, so each new database emission re-runs the query, and LATEST backpressure keeps
 * only the newest pending database. Most query methods first check whether the three type tables
 * exist. They then either choose a query that filters by event type or skip the type-based
 * lookups. SQL text comes from the build* helpers, and cursor rows become models through the open
 * read* methods, which subclasses may override along with several builders. Parsed start and stop
 * times are shared across all queries through dateTimeCache.
 */
package app.data.schedule

import android.database.Cursor
import android.database.sqlite.SQLiteException
import app.extensions.rawQuery2
import app.schedule4.ScheduleItemTypes
import app.util.AppLog
import app.util.SqlQuery
import app.util2.getIntOrNull
import app.util2.getStringOrNull
import app.util2.toSequence
import com.pritelor.core.model.EntityTypes
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType
import datasource.DataRepository
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Observable
import net.sqlcipher.database.SQLiteDatabase
import schedule.model.Category
import schedule.model.CategoryTopFilter
import schedule.model.DataExtensionModel
import schedule.model.FeaturedSession
import schedule.model.Session
import schedule.model.SessionsFilter
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.DateTimeException
import java.util.Locale

// base class to handle common logic for schedule database and internal models (events, categories, etc.)
open class LocalDatabaseSource(
    protected val databaseObservable: Observable<SQLiteDatabase>): DataRepository {

    /**
     * Names of the tables that must all be present before type-based filtering is used; the list
     * supplies both the IN clause of buildTableExistsQuery and the expected row count that each
     * query method compares against.
     */
    private val typeTables: List<String> = arrayListOf(
        "type",
        "type_definition",
        "type_event_links"
    )

    // cache of parsed DateTime values, keyed by the raw database string
    private var dateTimeCache: MutableMap<String, ZonedDateTime> = mutableMapOf()

    /**
     * Building the Flowable does no database work; queryEntryMap runs once for every database the
     * observable emits after subscription.
     */
    override suspend fun fetchItemMap(ids: List<String>): Flowable<Map<String, ObjectIdentifier>> {

        return databaseObservable.toFlowable(BackpressureStrategy.LATEST)
            .map { database ->
                queryEntryMap(ids, database)
            }
    }

    /**
     * Emits every visible session, narrowed to session-typed or untyped events when the type
     * tables exist (see queryEvents).
     */
    override fun getAllItems(): Flowable<List<Session>> {

        return databaseObservable.toFlowable(BackpressureStrategy.LATEST)
            .map { database -> queryEvents(database) }
    }

    /**
     * Applies the time and category bounds of the filter on each database emission; the query
     * variant depends on whether the type tables exist.
     */
    override fun getItemsFor(filter: SessionsFilter): Flowable<List<Session>> {

        return databaseObservable.toFlowable(BackpressureStrategy.LATEST)
            .map { database -> queryFilteredEvents(filter, database) }
    }

    /**
     * Despite its name, this emits only events typed "Private Session", or an empty list when the
     * type tables are missing (see queryPublicEvents).
     */
    override fun getItemsList(): Flowable<List<Session>> {

        return databaseObservable.toFlowable(BackpressureStrategy.LATEST)
            .map { database ->
                queryPublicEvents(database)
            }
    }

    /**
     * Each emitted list pairs every ranked event with the extension value stored under
     * featuredPhraseKey, typed as a private or plain session.
     */
    override fun getItemsByQuery(featuredPhraseKey: String): Flowable<List<FeaturedSession>> {

        return databaseObservable.toFlowable(BackpressureStrategy.LATEST)
            .map { database ->
                queryFeaturedPhraseEntries(featuredPhraseKey, database)
            }
    }

    override fun getOptions(): Flowable<List<Category>> {
        // Venue categories are read with readVenueCategory; any row for which it returns null is
        // dropped by runQuery.
        return queryList(buildVenueCategoryQuery(), ::readVenueCategory)
    }

    override fun getTypes(): Flowable<List<Category>> {
        // Event categories are read with readCategory, which returns null for some rows; those
        // rows are dropped.
        return queryList(buildCategoryQuery(), ::readCategory)
    }

    override fun getMatches(keys: List<String>, ids: List<ObjectIdentifier>)
        : Flowable<List<DataExtensionModel>> {

        // Only the id part of each identifier is used; the type it carries plays no part in the
        // lookup.
        val sessionIds = ids.map { it.id }

        return databaseObservable.toFlowable(BackpressureStrategy.LATEST)
            .map { database ->
                queryDataExtensionsByKeys(keys, sessionIds, database)
            }
    }

    /**
     * Shared path for simple list queries: each database emission runs the query and maps every
     * row through cursorTransform, keeping only non-null results.
     */
    protected open fun <T : Any> queryList(query: SqlQuery, cursorTransform: (cursor: Cursor) -> T?):
        Flowable<List<T>> {

        return databaseObservable.toFlowable(BackpressureStrategy.LATEST)
            .map { database ->
                runQuery(query, cursorTransform, database)
            }
    }

    /**
     * Expects the column order produced by EventColumns.COLUMNS: 0 id, 1 title, 2 start, 3 stop, 4
     * location, 5 image URL, 6 subtitle, 7 tag list, 8 category type list, 9 display time. Extra
     * trailing columns, such as the type name added by buildSpecialSessionsQuery, are ignored.
     */
    protected open fun readSession(cursor: Cursor): Session? {

        // sessions with missing or unparseable dates are skipped
        val startDateTime = parseDateTime(cursor, 2)

        val stopDateTime = parseDateTime(cursor, 3)

        // Both times are required, so a row with only one of them parsed is dropped. mapNotNull in
        // the callers then removes it from the list.
        if (startDateTime == null || stopDateTime == null) {
            return null
        }

        val id = cursor.getString(0)

        val title = cursor.getString(1)

        val location = cursor.getString(4)

        val imageURL = cursor.getString(5)

        val subtitle = cursor.getString(6)

        val tags = parseMetadataList(
            ScheduleItemTypes.netGroupTag,
            cursor.getString(7)
        )
        val typeIds = parseMetadataList(
            ScheduleItemTypes.sessionCategoryType,
            cursor.getString(8)
        )

        val timeDisplay = cursor.getString(9)

        // The session receives one identifier list: tag identifiers first, then category type
        // identifiers, in the order they appeared in their comma lists.
        return Session(
            id,
            title,
            startDateTime,
            stopDateTime,
            location,
            imageURL,
            subtitle,
            tags + typeIds,
            timeDisplay
        )
    }

    /**
     * Columns are expected as 0 serial reference, 1 key, 2 value. The type comes from typeMap,
     * which holds only the serials the caller classified.
     */
    protected open fun readDataExtension(cursor: Cursor, typeMap: Map<String, ObjectType>): DataExtensionModel {

        val serial = cursor.getString(0)
        // Any serial not in typeMap, including every serial when the type tables are missing and
        // the map is empty, is treated as a plain session.
        val dataType = typeMap[serial] ?: EntityTypes.sessionType

        val key = cursor.getString(1)

        val value = cursor.getString(2)

        return DataExtensionModel(serial, key, value, dataType)
    }

    /**
     * Turns a comma-separated id list into identifiers of the given type, trimming whitespace
     * around each id; for example "a, b" yields two identifiers, "a" and "b".
     */
    private fun parseMetadataList(type: ObjectType, metadata: String?): List<ObjectIdentifier> {

        // A null or empty column yields an empty list rather than one identifier with an empty id.
        if (metadata.isNullOrEmpty()) {
            return emptyList()
        }

        return metadata.split(",").map {
            ObjectIdentifier(
                type,
                it.trim()
            )
        }
    }

    /**
     * Parses the fixed-width UTC text "yyyy-MM-dd HH:mm:ss" by hand instead of with a formatter
     * and returns null for a null column or any malformed value.
     */
    private fun parseDateTime(cursor: Cursor, index: Int): ZonedDateTime? {
        val dateString = cursor.getString(index) ?: return null

        // Only successful parses are stored, so a malformed string is parsed again, and logged
        // again, every time a row repeats it.
        if (dateTimeCache.containsKey(dateString)) {
            return dateTimeCache[dateString]
        }

        // Each require throws IllegalArgumentException on a length or separator mismatch, and the
        // second catch block turns that into a logged null.
        return try {
            // expected format: yyyy-MM-dd HH:mm:ss
            require(dateString.length == 19) { "Required string length of 19, found " + dateString.length }
            require(dateString[4] == '-') { "Missing required '-' at index 4" }
            require(dateString[7] == '-') { "Missing required '-' at index 7" }
            require(dateString[10] == ' ') { "Missing required ' ' at index 10" }
            require(dateString[13] == ':') { "Missing required ':' at index 13" }
            require(dateString[16] == ':') { "Missing required ':' at index 16" }

            // Digits are combined positionally. For example, the characters '1','2','3','4' at
            // indices 0 to 3 give 1*1000 + 2*100 + 3*10 + 4 = 1234, and '0','7' at indices 5 and 6
            // give month 7.
            val year = Character.digit(dateString[0], 10) * 1000 +
                Character.digit(dateString[1], 10) * 100 +
                Character.digit(dateString[2], 10) * 10 +
                Character.digit(dateString[3], 10)
            val month = Character.digit(dateString[5], 10) * 10 + Character.digit(dateString[6], 10)
            val day = Character.digit(dateString[8], 10) * 10 + Character.digit(dateString[9], 10)
            val hour = Character.digit(dateString[11], 10) * 10 + Character.digit(dateString[12], 10)
            val minute = Character.digit(dateString[14], 10) * 10 + Character.digit(dateString[15], 10)
            val second = Character.digit(dateString[17], 10) * 10 + Character.digit(dateString[18], 10)

            // Out-of-range fields, such as month 13 or hour 25, make ZonedDateTime.of throw
            // DateTimeException, which the first catch block turns into a logged null.
            val dateTime = ZonedDateTime.of(year, month, day, hour, minute, second, 0, ZoneOffset.UTC)
            dateTimeCache[dateString] = dateTime
            dateTime
        } catch (e: DateTimeException) {
            AppLog.error(TAG, "Error parsing database DateTime string: " + dateString)
            null
        } catch (e: IllegalArgumentException) {
            AppLog.error(TAG, "Error parsing database DateTime string: " + dateString)
            null
        }
    }

    protected open fun readCategory(cursor: Cursor): Category? {

        val venueCategoryId =
            cursor.getStringOrNull(4)

        val venueCategoryIdentity =
            cursor.getStringOrNull(5)

        // A row is kept when column 4 is null or empty, or when it equals column 5. Any other
        // combination filters the category out and returns null.
        if (!venueCategoryId.isNullOrEmpty() && venueCategoryId != venueCategoryIdentity) {
            return null
        }

        val id = cursor.getString(0)
        val title = cursor.getString(1)
        // Column 2 holds the sort order and column 3 the top filter id; either can be null.
        val topFilterId = cursor.getStringOrNull(3)
        val order = cursor.getIntOrNull(2)
        val group = readCategoryGroup(cursor)
        return Category(id, title, topFilterId, order, group)
    }

    /**
     * These internal wrappers let other code in the module use the protected row readers directly
     * on a cursor.
     */
    internal fun sessionCategoryFromCursor(cursor: Cursor): Category? = readCategory(cursor)

    internal fun venueCategoryFromCursor(cursor: Cursor): Category? = readVenueCategory(cursor)

    /**
     * Reads the optional top-filter group from columns 5 to 7 of a category row. Without an id
     * there is no group, and a present id with a missing title or rank gets "" or 0.
     */
    protected open fun readCategoryGroup(cursor: Cursor): CategoryTopFilter? {

        val idColumn = 5

        val id = cursor.getStringOrNull(idColumn)

        if (id.isNullOrEmpty()) {
            return null
        }

        val titleColumn = 6
        val title = cursor.getStringOrNull(titleColumn) ?: ""

        val rankColumn = 7
        val order = cursor.getIntOrNull(rankColumn) ?: 0

        return CategoryTopFilter(id, title, order)
    }

    /**
     * Venue categories share the Category model but never carry a group. The column layout for id,
     * title, order and top filter matches readCategory.
     */
    protected open fun readVenueCategory(cursor: Cursor): Category? {

        val id = cursor.getString(0)
        val title = cursor.getString(1)
        val topFilterId = cursor.getStringOrNull(3)
        val order = cursor.getIntOrNull(2)

        // repurpose SessionCategory
        return Category(id, title, topFilterId, order, null)
    }

    // private functions //////////////////////////////////////////////////////

    private fun queryFilteredEvents(filter: SessionsFilter, database: SQLiteDatabase): List<Session> {
        // Throwing inside the Rx map operator ends the Flowable with an error, so subscribers see
        // onError instead of a stale or empty result.
        if (!database.isOpen) {
            throw SQLiteException("Database is closed")
        }

        val typeTableQuery = buildTableExistsQuery()
        // The cursor is closed by use even if counting fails. DISTINCT in the query means the
        // count equals the number of required tables that exist.
        val typeTableExists = database.rawQuery2(typeTableQuery).use {
            // Only when all three tables exist does the count reach typeTables.size (3); with two
            // of them present, the typed query path is skipped.
            it.count == typeTables.size
        }

        // With type tables, events must be session-typed or untyped; without them, only the
        // visibility, TBA and filter conditions apply.
        val query = if (typeTableExists) buildFilteredEventQuery(filter) else buildFilteredEventQueryAll(filter)

        return database.rawQuery2(query)
            .use { cursor -> cursor.toSequence().mapNotNull(::readSession).toList() }
    }

    private fun queryPublicEvents(database: SQLiteDatabase): List<Session> {
        if (!database.isOpen) {
            throw SQLiteException("Database is closed")
        }

        val typeTableQuery = buildTableExistsQuery()
        val typeTableExists = database.rawQuery2(typeTableQuery).use {
            it.count == typeTables.size
        }

        // Without the type tables no event can be typed "Private Session", so the query is skipped
        // and an empty list is returned.
        if (!typeTableExists) {
            return emptyList()
        }

        // No event ids are passed, so every visible, non-TBA private-session event is returned.
        val query = buildSpecialSessionsQuery(
            listOf("Private Session")
        )

        return database.rawQuery2(query)
            .use { cursor ->
                cursor.toSequence().mapNotNull(::readSession).toList() }
    }

    private fun queryEvents(database: SQLiteDatabase): List<Session> {
        if (!database.isOpen) {
            throw SQLiteException("Database is closed")
        }

        val typeTableQuery = buildTableExistsQuery()
        val typeTableExists = database.rawQuery2(typeTableQuery).use {
            it.count == typeTables.size
        }

        // The typed query keeps events linked to type "Session" plus events with no type link at
        // all; the fallback keeps every visible, non-TBA event.
        val query = if (typeTableExists) buildPublicEventQuery() else buildAllEventsQuery()

        return database.rawQuery2(query)
            .use { cursor ->
                cursor.toSequence().mapNotNull(::readSession).toList() }
    }

    private fun queryEntryMap(ids: List<String>, database: SQLiteDatabase)
        : Map<String, ObjectIdentifier> {
        if (!database.isOpen) {
            throw SQLiteException("Database is closed")
        }

        val typeTableQuery = buildTableExistsQuery()
        val typeTableExists = database.rawQuery2(typeTableQuery).use {
            it.count == typeTables.size
        }

        // Without the type tables no event has a type link, so every requested id is simply absent
        // from the map.
        if (!typeTableExists) {
            return emptyMap()
        }

        // An empty ids list adds no id condition, so the map then covers every type-linked event.
        val query = buildTypeLinkQuery(ids)

        return database.rawQuery2(query)
            .use { cursor ->
                val mapping = mutableMapOf<String, ObjectIdentifier>()

                while (cursor.moveToNext()) {
                    val id = cursor.getString(0)
                    val typeName = cursor.getString(1)

                    // Type names map to object types: "Private Session" to privateSessionType,
                    // "Invite Session" to inviteSessionType, and anything else to the plain
                    // session type.
                    val dataType = when (typeName) {
                        "Private Session" -> ScheduleItemTypes.privateSessionType
                        "Invite Session" -> ScheduleItemTypes.inviteSessionType
                        else -> EntityTypes.sessionType
                    }

                    // An event with several type links appears on several rows, so the type of its
                    // last row overwrites the earlier ones.
                    mapping[id] = ObjectIdentifier(dataType, id)
                }
                mapping
            }
    }

    private fun queryDataExtensionsByKeys(keys: List<String>,
                                          sessionIds: List<String>,
                                          database: SQLiteDatabase): List<DataExtensionModel> {

        if (!database.isOpen) {
            throw SQLiteException("Database is closed")
        }

        val typeTableQuery = buildTableExistsQuery()
        val typeTableExists = database.rawQuery2(typeTableQuery).use {
            it.count == typeTables.size
        }

        // The map is built only for private-session events whose ids are among sessionIds;
        // readDataExtension falls back to the plain session type for every other serial.
        val typeMap = if (typeTableExists) {
            val typeQuery = buildSpecialSessionsQuery(
                listOf("Private Session")
            )

            val idColumn = 0

            val typeMap = database.rawQuery2(typeQuery)
                .use { cursor ->
                    val mapping = mutableMapOf<String, ObjectType>()

                    while (cursor.moveToNext()) {
                        val id = cursor.getString(idColumn)

                        // Ids are filtered here in Kotlin, because the query receives no id list
                        // and returns every private-session event.
                        if (id !in sessionIds) continue

                        // the type name is always the last column
                        val typeName = cursor.getString(cursor.columnCount - 1)

                        val dataType = when (typeName) {
                            "Private Session" -> ScheduleItemTypes.privateSessionType
                            "Invite Session" -> ScheduleItemTypes.inviteSessionType
                            else -> EntityTypes.sessionType
                        }

                        mapping[id] = dataType
                    }
                    mapping
                }
            typeMap
        } else {
            emptyMap()
        }

        // The extension query is limited by key only, so its rows are not restricted to
        // sessionIds; the id list affects only the type lookup.
        val query = buildDataExtensionQuery(keys)

        return database.rawQuery2(query)
            .use { cursor ->
                cursor.toSequence().mapNotNull { cursor ->
                    readDataExtension(cursor, typeMap)
                }.toList()
            }
    }

    private fun queryFeaturedPhraseEntries(key: String, database: SQLiteDatabase)
        :List<FeaturedSession> {
        if (!database.isOpen) {
            throw SQLiteException("Database is closed")
        }

        val query = buildFeaturedPhraseQuery(key)

        // Builds event id to extension value. A null value, from the LEFT JOIN finding no
        // extension, is kept as a null entry.
        val entryMap = database.rawQuery2(query)
            .use { cursor ->
                cursor.toSequence().mapNotNull { cursor ->
                    // first column will always be the event ID
                    val id = cursor.getString(0)

                    val custom = cursor.getString(1)

                    // toMap keeps the last pair for a repeated id, so each event appears at most
                    // once in the result.
                    id to custom
                }.toMap()
            }

        val typeTableQuery = buildTableExistsQuery()
        val typeTableExists = database.rawQuery2(typeTableQuery).use {
            it.count == typeTables.size
        }

        val typeMap = if (typeTableExists) {
            // Passing the ids narrows the SQL. When entryMap is empty, no id clause is added and
            // every private session comes back, but the check below then skips them all.
            val typeQuery = buildSpecialSessionsQuery(
                listOf("Private Session"),
                entryMap.keys.toList()
            )

            val idColumn = 0

            val typeMap = database.rawQuery2(typeQuery)
                .use { cursor ->
                    val mapping = mutableMapOf<String, ObjectType>()

                    while (cursor.moveToNext()) {
                        val id = cursor.getString(idColumn)

                        // Rows for ids outside entryMap are skipped, so only featured events
                        // receive a type.
                        if (id !in entryMap.keys) continue

                        // the type name is always the last column
                        val typeName = cursor.getString(cursor.columnCount - 1)

                        val dataType = when (typeName) {
                            "Private Session" -> ScheduleItemTypes.privateSessionType
                            "Invite Session" -> ScheduleItemTypes.inviteSessionType
                            else -> EntityTypes.sessionType
                        }

                        mapping[id] = dataType
                    }

                    mapping
                }
            typeMap
        } else {
            emptyMap()
        }

        // Each featured entry keeps its value, and its type defaults to the plain session type
        // when the private-session lookup did not classify it.
        return entryMap.map {
            val type = typeMap[it.key] ?: EntityTypes.sessionType
            val id = ObjectIdentifier(type, it.key)

            FeaturedSession(id, it.value)
        }.toList()
    }

    /**
     * Runs the query on one database and maps each row through cursorTransform, dropping null
     * results; a closed database raises SQLiteException.
     */
    private fun <T : Any> runQuery(query: SqlQuery, cursorTransform: (Cursor) -> T?, database: SQLiteDatabase)
        : List<T> {
        if (!database.isOpen) {
            throw SQLiteException("Database is closed")
        }

        return database.rawQuery2(query)
            .use { cursor ->
                cursor.toSequence().mapNotNull { cursorTransform(it) }.toList()
            }
    }

    // query related functions ///////////////////////////////////////////////
    private fun buildTableExistsQuery(): SqlQuery {

        // Table names are single-quoted string literals (a double-quoted "type" would be
        // sqlite_master's own type column).
        return SqlQuery.Builder()
            .table("sqlite_master")
            .distinct(true)
            .columns(*arrayOf("tbl_name"))
            .appendRaw("tbl_name in (" + typeTables.joinToString {
                "'" + it + "'"
            } + ")")
            .build()
    }

    /**
     * Lists every event that is not marked TBA and whose Allowed row is typed 'event' and not set
     * to the invisible value. The venue columns are joined for EventColumns.
     */
    protected open fun buildAllEventsQuery(): SqlQuery  {

        return SqlQuery.Builder()
            .table("event")
            .columns(*EventColumns.COLUMNS)
            .build()
            .apply {
                // Because the WHERE clause compares Allowed.type, an event with no matching
                // Allowed row gets NULL there and is excluded despite the LEFT JOIN.
                append(" LEFT JOIN venue ON")
                append("event.venue = venue.serial")
                append(" LEFT JOIN Allowed ON")
                // The event serial is cast to TEXT so it matches the text id column of Allowed.
                append(" CAST (event.serial as TEXT) = Allowed.id")
                // COALESCE treats a NULL is_tba as 0, so events with no TBA flag set are kept.
                append(" WHERE COALESCE(event.is_tba, 0) != 1")
                append(" AND Allowed.type = 'event'")
                append(" AND Allowed.allowed != " + VisibilityConstants.INVISIBLE_VALUE)
            }
    }

    /**
     * Applies the same visibility rules as buildAllEventsQuery and also requires the event to be
     * typed "Session" or to have no type link at all.
     */
    protected open fun buildPublicEventQuery(): SqlQuery {

        return SqlQuery.Builder()
            .table("event")
            .columns(*EventColumns.COLUMNS)
            .build()
            .apply {
                append(" LEFT JOIN venue ON")
                append("event.venue = venue.serial")
                append(" LEFT JOIN Allowed ON")
                append(" CAST (event.serial as TEXT) = Allowed.id")
                append(" WHERE COALESCE(event.is_tba, 0) != 1")
                append(" AND Allowed.type = 'event'")
                append(" AND Allowed.allowed != " + VisibilityConstants.INVISIBLE_VALUE)
                // The two subqueries are ORed inside one parenthesised group so that the OR does
                // not bind with the AND conditions before it.
                append(" AND (event.serial IN (${buildSessionSubquery()})")
                append(" OR event.serial NOT IN (${buildNonSessionSubquery()})")
                append(")")
            }
    }

    /**
     * Returns the SQL text of the serials of events linked to a type named "Session" whose
     * definition targets the event table; it is embedded inside IN clauses.
     */
    private fun buildSessionSubquery(): String {
        return SqlQuery.Builder()
            .table("event")
            .columns(*arrayOf("event.serial"))
            .build()
            .apply {
                append(" JOIN type_event_links ON")
                append("event.serial = type_event_links.event_id")
                append(" JOIN type ON")
                append("type_event_links.type_id = type.id")
                append(" JOIN type_definition ON")
                append("type.id = type_definition.type_id")
                append(" WHERE type.name IN ('Session')")
                append(" AND type_definition.table_name = ('event')")
            }
            .sql
    }

    /**
     * Returns the SQL text listing every event id with at least one type link; NOT IN over it
     * selects events that have no type at all.
     */
    private fun buildNonSessionSubquery(): String {
        return SqlQuery.Builder()
            .table("type_event_links")
            .columns(*arrayOf("type_event_links.event_id"))
            .build()
            .sql
    }

    /**
     * Rows hold an event id and the name of one of its types. They are limited to types whose
     * definition targets the event table and, when ids are given, to those event ids.
     */
    private fun buildTypeLinkQuery(itemsIds: List<String>): SqlQuery {
        val query = SqlQuery.Builder()
            .table("type_event_links")
            .columns(*arrayOf(
                "type_event_links.event_id",
                "type.name")
            )
            .build()
            .apply {
                append(" JOIN type ON")
                append("type_event_links.type_id = type.id")
                append(" JOIN type_definition ON")
                append("type.id = type_definition.type_id")
                append(" AND type_definition.table_name = ('event')")

                // Each id goes through sqlStringLiteral so that embedded single quotes cannot end
                // the literal.
                if (itemsIds.isNotEmpty()) {
                    append(" AND type_event_links.event_id " +
                            "in (${itemsIds.joinToString { sqlStringLiteral(it) }})")
                }
            }

        return query
    }

    /**
     * Returns visible, non-TBA events with one type name per row, optionally limited to the given
     * type names and event serials; an empty list adds no condition.
     */
    private fun buildSpecialSessionsQuery(specialEventTypes: List<String>,
                                          eventIds: List<String> = emptyList()): SqlQuery {
        // type.name is appended after the event columns, so readers find it at columnCount - 1 and
        // readSession's fixed indices stay valid.
        val columns = EventColumns.COLUMNS + arrayOf("type.name")

        val query = SqlQuery.Builder()
            .table("event")
            .columns(*columns)
            .build()
            .apply {
                append(" JOIN type_event_links ON")
                append("event.serial = type_event_links.event_id")
                append(" JOIN type ON")
                append("type_event_links.type_id = type.id")
                append(" JOIN type_definition ON")
                append("type.id = type_definition.type_id")
                append(" LEFT JOIN venue ON")
                append("event.venue = venue.serial")
                append(" LEFT JOIN Allowed ON")
                append(" CAST (event.serial as TEXT) = Allowed.id")
                append(" WHERE COALESCE(event.is_tba, 0) != 1")
                append(" AND Allowed.type = 'event'")
                append(" AND Allowed.allowed != " + VisibilityConstants.INVISIBLE_VALUE)
                append(" AND type_definition.table_name = ('event')")

                // With an empty type list no name filter is added, and events of every type are
                // returned.
                if (specialEventTypes.isNotEmpty()) {
                    append(" AND type.name " +
                            "IN (" + specialEventTypes.joinToString { sqlStringLiteral(it) } + ")")
                }

                if (eventIds.isNotEmpty()) {
                    append(" AND event.serial " +
                        "IN (" + eventIds.joinToString { sqlStringLiteral(it) } + ")")
                }
            }

        return query
    }

    /**
     * Selects extension rows for table 'e' whose key is in keys. Each key is wrapped in double
     * quotes, with embedded double quotes doubled.
     */
    protected open fun buildDataExtensionQuery(keys: List<String>): SqlQuery {

        return SqlQuery.Builder()
            .table("data_extensions")
            .appendRaw("data_extensions.table_name == 'e' ")
            .appendRaw(" AND ")
            .appendRaw("data_extensions.key " +
                    "in (${keys.joinToString { "\"" + it.replace("\"", "\"\"") + "\"" }})")
            .columns(*DataExtensionColumns.COLUMNS)
            .build()
    }

    /**
     * Filtered listing for databases with type tables: the visibility and session-type rules of
     * buildPublicEventQuery plus optional start, stop and category bounds from the filter.
     */
    protected open fun buildFilteredEventQuery(filter: SessionsFilter): SqlQuery {

        val query = SqlQuery.Builder()
            .table("event")
            .distinct(true)
            .columns(*EventColumns.COLUMNS)
            .build()
            .apply {
                // The closure table links a category to each of its ancestors, so filtering on
                // event_category.serial also matches events in its descendant categories. DISTINCT
                // removes the repeated rows this creates.
                append(" LEFT JOIN event_event_category_links ON")
                append("event.serial = event_event_category_links.event")
                append(" LEFT JOIN event_category_closure ON")
                append("event_event_category_links.event_category = event_category_closure.child_ref")
                append(" LEFT JOIN event_category ON")
                append("event_category_closure.parent_ref = event_category.serial")
                append(" LEFT JOIN venue ON")
                append("event.venue = venue.serial")
                append(" LEFT JOIN Allowed ON")
                append(" CAST(event.serial as TEXT) = Allowed.id")
                append(" WHERE COALESCE(event.is_tba, 0) != 1")
                append(" AND Allowed.type = 'event'")
                append(" AND Allowed.allowed != " + VisibilityConstants.INVISIBLE_VALUE)
                append(" AND (event.serial IN (${buildSessionSubquery()})")
                append(" OR event.serial NOT IN (${buildNonSessionSubquery()})")
                append(")")
            }

        // Destructuring relies on the component order of SessionsFilter: start, stop, then
        // categories.
        val (filterStart, filterStop, filterCategories) = filter

        // The comparison is textual; it orders correctly only because both sides use the same
        // zero-padded UTC format that parseDateTime expects.
        if (filterStart != null) {
            val filterString = formatDateTime(filterStart)
            query.append(" AND event.time_start " +
                    ">= '$filterString'")
        }

        if (filterStop != null) {
            val filterString = formatDateTime(filterStop)
            query.append(" AND event.time_stop " +
                    "<= '$filterString'")
        }

        // A null list adds no category condition. Each category id is quoted through
        // sqlStringLiteral.
        if (filterCategories != null) {
            query.append(" AND event_category.serial " +
                    "in (${filterCategories.joinToString { sqlStringLiteral(it) }})")
        }

        return query
    }

    /**
     * Quotes a value as an SQL string literal by doubling single quotes; for example it's becomes
     * 'it''s'.
     */
    private fun sqlStringLiteral(value: String): String {
        return "'" + value.replace("'", "''") + "'"
    }

    /**
     * Converts to UTC before formatting so that comparisons match the stored UTC text; for
     * example, 10:30 at offset +02:00 formats as 08:30:00 on the same day.
     */
    private fun formatDateTime(dt: ZonedDateTime): String {
        val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.US)
        return dt.toOffsetDateTime()
            .atZoneSameInstant(ZoneOffset.UTC)
            .format(formatter)
    }

    /**
     * Same filtered listing as buildFilteredEventQuery but without the session-type subqueries,
     * for databases that lack the type tables.
     */
    protected open fun buildFilteredEventQueryAll(filter: SessionsFilter): SqlQuery {

        val query = SqlQuery.Builder()
            .table("event")
            .distinct(true)
            .columns(*EventColumns.COLUMNS)
            .build()
            .apply {
                append(" LEFT JOIN event_event_category_links ON")
                append("event.serial = event_event_category_links.event")
                append(" LEFT JOIN event_category_closure ON")
                append("event_event_category_links.event_category = event_category_closure.child_ref")
                append(" LEFT JOIN event_category ON")
                append("event_category_closure.parent_ref = event_category.serial")
                append(" LEFT JOIN venue ON")
                append("event.venue = venue.serial")
                append(" LEFT JOIN Allowed ON")
                append(" CAST(event.serial as TEXT) = Allowed.id")
                append(" WHERE COALESCE(event.is_tba, 0) != 1")
                append(" AND Allowed.type = 'event'")
                append(" AND Allowed.allowed != " + VisibilityConstants.INVISIBLE_VALUE)
            }

        val (filterStart, filterStop, filterCategories) = filter

        if (filterStart != null) {
            val filterString = formatDateTime(filterStart)
            query.append(" AND event.time_start " +
                    ">= '$filterString'")
        }

        if (filterStop != null) {
            val filterString = formatDateTime(filterStop)
            query.append(" AND event.time_stop " +
                    "<= '$filterString'")
        }

        if (filterCategories != null) {
            query.append(" AND event_category.serial " +
                    "in (${filterCategories.joinToString { sqlStringLiteral(it) }})")
        }

        return query
    }

    /**
     * Selects the serial of every event with a non-null rank, along with the extension value
     * joined under the given key, with embedded double quotes in the key doubled.
     */
    private fun buildFeaturedPhraseQuery(event: String): SqlQuery {
        return SqlQuery.Builder()
            .table("event")
            .columns(*arrayOf(
                "event.serial",
                "data_extensions.value"))
            .build()
            .apply {
                append(" LEFT JOIN data_extensions")
                append(" ON event.serial = (")
                append(" SELECT data_extensions.serial_ref")
                append(" WHERE data_extensions.key = \"${event.replace("\"", "\"\"")}\"")
                append(")")
                // Only ranked events appear; the LEFT JOIN keeps a ranked event even when no
                // extension matches, leaving its value column null.
                append(" WHERE event.rank IS NOT NULL")
            }
    }

    /**
     * Lists only categories flagged show_in_filters = 1, with their top filter columns joined.
     * Categories without a top filter keep NULLs there, which readCategoryGroup turns into no
     * group.
     */
    protected open fun buildCategoryQuery(): SqlQuery {
        return SqlQuery.Builder()
            .table("event_category")
            .columns(*EventCategoryColumns.COLUMNS)
            .build()
            .apply {
                append(" LEFT JOIN top_filter ON")
                append("event_category.top_filter_ref")
                append("= top_filter.serial")
                append(" WHERE event_category.show_in_filters = 1")
            }
    }

    /**
     * Returns every venue category row, with no filtering, in the column order of
     * VenueCategoryColumns.COLUMNS.
     */
    protected open fun buildVenueCategoryQuery(): SqlQuery {
        return SqlQuery.Builder()
            .table("venue_category")
            .columns(*VenueCategoryColumns.COLUMNS)
            .build()
    }

    companion object {
        /**
         * Log tag used by parseDateTime when a stored time cannot be parsed.
         */
        private const val TAG = "LocalDatabaseSource"
    }
}
