/*
 * Reads interest states for schedule objects from two database observables and writes interest
 * changes back. A single lookup goes through the object's model. Session lists are read in bulk
 * instead: favourite rows from the user database are joined in memory with favouritable flags from
 * the schedule database, and the result is recomputed whenever either database observable emits.
 * Session type names come from a join over three type tables, run only after sqlite_master shows
 * that all three exist.
 */
package app.interests.legacy

import android.content.Context
import android.database.sqlite.SQLiteException
import app.extensions.rawQuery2
import app.util.SqlQuery
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType
import com.selbero.azimov.model.Event
import app.dispatch.Dispatcher
import io.reactivex.BackpressureStrategy
import io.reactivex.Observable
import app.tabs2.FavConfig
import app.engagement.DatedEntry
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.combineTransform
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.reactive.asFlow
import kotlinx.coroutines.rx2.awaitFirst
import net.sqlcipher.database.SQLiteDatabase
import java.util.Date

class LegacyInterestsSource(
    private val context: Context,
    private val favoriteConfig: () -> FavConfig,
    private val favoriteManager: () -> Dispatcher,
    internal val appInfoProvider: AppInfoProvider,
    private val userDatabase: Observable<SQLiteDatabase>,
    private val scheduleDatabase: Observable<SQLiteDatabase>
) : InterestsSource {

    companion object {

    }

    /**
     * Serves both as the IN list of the existence check and as the expected row count, so adding a
     * table here changes both.
     */
    private val sessionTypeTables = listOf("type", "type_definition", "type_event_links")

    /**
     * Returns null when the identifier has no model. A disabled object is CannotBeInterested
     * whatever its count. Otherwise the sign of the count decides: -1 gives Locked, 3 gives
     * Interested and 0 gives NotInterested.
     */
    override suspend fun getInterestForObject(objectIdentifier: ObjectIdentifier): Interest? {
        val dataObject = objectIdentifier.toModel() ?: return null
        val count = dataObject.getCount3()
        return Interest(
            objectIdentifier, when {
                !dataObject.isEnabled2() -> InterestState.CannotBeInterested
                count < 0 -> InterestState.Locked
                count > 0 -> InterestState.Interested
                else -> InterestState.NotInterested
            }
        )
    }

    override fun observeInterestsFor(objectIdentifiers: List<ObjectIdentifier>): Flow<Interest> {
        // Each collection runs the grouping block in its own channel-backed producer, so the
        // returned flow is cold.
        return channelFlow(InterestsGroupingLambda(objectIdentifiers, this))
    }

    /**
     * The rows are read only when all type tables exist. If several rows match, the last row's
     * name wins. Any name other than the two session names, no row, a closed database or any
     * exception all end in a null result.
     */
    override suspend fun getObjectNameById(id: Long): String? {
        val requestQuery = sessionTypeQuery(id.toString())
        var typeName: String? = null
        return try {
            scheduleDatabase.awaitFirst()?.let { db ->
                if (db.isOpen) {
                    if (db.rawQuery2(sessionTypeTablesQuery()).use { c -> c.count == sessionTypeTables.size }) {
                        db.rawQuery2(requestQuery).use {
                            while (it.moveToNext()) {
                                typeName = when (it.getString(1)) {
                                    "Private Session" -> "private_session"
                                    "Invite Session" -> "invite_session"
                                    else -> null
                                }
                            }
                        }
                    }
                }
            }
            // A null name is turned into an exception, so the catch below returns the null.
            typeName ?: throw SQLiteException("Database is closed")
        } catch (e: Exception) {
            // any failure yields the type read so far, possibly null
            typeName
        }
    }

    /**
     * Returns false only when the identifier has no model. For an Event, only Interested enqueues
     * 1; Locked and NotInterested both enqueue 0. Any other model is stopped with the context.
     */
    override suspend fun setInterest(interest: Interest): Boolean {
        val dataObject = interest.objectIdentifier.toModel() ?: return false
        if (dataObject is Event) {
            val interestedValue = 1.takeIf { interest.status == InterestState.Interested } ?: 0
            val entry = DatedEntry(Date(), dataObject, interestedValue)
            favoriteManager().getQueue().enqueue(entry, 0, null)
        } else {
            dataObject.onStop(context)
        }
        return true
    }

    /**
     * Looks up the identifiers one at a time, in upstream order, and drops any whose lookup
     * returns null.
     */
    private inner class MappedInterestsFlow(
        private val upstream: Flow<ObjectIdentifier>
    ) : Flow<Interest> {
        override suspend fun collect(collector: FlowCollector<Interest>) {
            upstream.collect { value ->
                getInterestForObject(value)?.let { collector.emit(it) }
            }
        }
    }

    internal fun asInterests(objectIdentifiers: List<ObjectIdentifier>): Flow<Interest> =
        objectIdentifiers.asFlow().let { upstream ->
            MappedInterestsFlow(upstream)
        }

    /**
     * The transform runs again each time either database observable emits. The identifier list is
     * emitted only once. LATEST keeps only the newest database if the collector falls behind.
     * Nothing is emitted unless the list is non-empty and both databases are open.
     */
    internal fun asSessionInterests(objectIdentifiers: List<ObjectIdentifier>, eventId: String): Flow<Interest> {
        var channel: Flow<Interest> = combineTransform(
            userDatabase.toFlowable(BackpressureStrategy.LATEST).asFlow(),
            scheduleDatabase.toFlowable(BackpressureStrategy.LATEST).asFlow(),
            flowOf(objectIdentifiers)
        ) { db, src, ids ->
            if (ids.isNotEmpty()) {
                // Serials are joined unquoted into the IN clauses of both queries.
                val inFilter = objectIdentifiers.joinToString(",") { it.id }
                // read favourites
                val favoriteMap: Map<Long, Int>? = if (db != null && db.isOpen) {
                    // Holds serial to active value, for the current profile's rows with a non-zero
                    // active value only.
                    mutableMapOf<Long, Int>().apply {
                        val query = SqlQuery.Builder()
                            .table("EventFavorites")
                            .columns(*arrayOf("serial", "active"))
                            .appendWithArgs(
                                "pid = ?",
                                appInfoProvider.appInfo.profileId
                            )
                            .appendRaw(" AND ")
                            .appendRaw("active <> 0 ")
                            .appendRaw(" AND ")
                            .appendRaw("serial in ($inFilter)")
                            .build()
                        db.rawQuery2(query).use { cursor ->
                            while (cursor.moveToNext()) {
                                this@apply[cursor.getLong(0)] = cursor.getInt(1)
                            }
                        }
                    }
                } else null
                favoriteMap?.let {
                    if (src != null && src.isOpen) {
                        // Each emitted identifier is rebuilt from eventId and the row's serial,
                        // not taken from the input list.
                        val type = ObjectType(eventId)
                        val scheduleQuery = SqlQuery.Builder()
                            .table("event")
                            .columns(*arrayOf("serial", "favoritable", "details_display_type"))
                            .appendRaw("serial in ($inFilter)")
                            .build()
                        // Only serials that have an event row are emitted. Input identifiers
                        // missing from the schedule table produce nothing.
                        src.rawQuery2(scheduleQuery).use { cursor ->
                            while (cursor.moveToNext()) {
                                val serialId = cursor.getLong(0)
                                // A favouritable value of "0" overrides any favourite row.
                                val state = if (cursor.getString(1) == "0") {
                                    InterestState.CannotBeInterested
                                } else {
                                    // A serial with no favourite row is NotInterested. For
                                    // example, active 2 gives Interested and active -1 gives
                                    // Locked.
                                    when (it[serialId]) {
                                        null -> InterestState.NotInterested
                                        else -> when {
                                            it[serialId]!! > 0 -> InterestState.Interested
                                            it[serialId]!! < 0 -> InterestState.Locked
                                            else -> InterestState.NotInterested
                                        }
                                    }
                                }
                                emit(Interest(ObjectIdentifier(type, serialId.toString()), state))
                            }
                        }
                    }
                }
            }
        }
        return channel
    }

    /**
     * Column 0 is the event id and column 1 is the type name, which is why the caller reads index
     * 1. Only types named Private Session or Invite Session that are defined for the event table
     * match.
     */
    private fun sessionTypeQuery(eventId: String): SqlQuery =
        SqlQuery.Builder().table("type_event_links")
        .columns(*arrayOf("type_event_links.event_id", "type.name")).build().apply {
            append(" JOIN type ON ")
            append("type_event_links.type_id = type.id")
            append(" JOIN type_definition ON ")
            append("type.id = type_definition.type_id")
            append(" AND type.name IN (")
            append("'Private Session','Invite Session'")
            append(")")
            append(" WHERE type_definition.table_name = ('event')")
            append(" AND type_event_links.event_id = $eventId")
        }

    /**
     * DISTINCT counts each table once, even though sqlite_master can hold several rows with the
     * same tbl_name, such as rows for a table's indexes.
     */
    private fun sessionTypeTablesQuery(): SqlQuery {
        return SqlQuery.Builder()
            .table("sqlite_master")
            .distinct(true)
            .columns(*arrayOf("tbl_name"))
            .appendRaw("tbl_name in (${sessionTypeTables.joinToString { "'$it'" }})")
            .build()
    }
}
