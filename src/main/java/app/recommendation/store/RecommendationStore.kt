/*
 * Stores recommendations in a user database and looks up sessions in a schedule database, both
 * SQLCipher handles that arrive asynchronously through observables. Every operation first reads
 * its database field and completes without emitting anything while that field is null or closed.
 * Reads and deletes share one filter built from a source and object types. A replace collects the
 * incoming stream, deletes rows matching the filter, then writes the new rows in a transaction.
 * SQLite errors are logged and end the stream normally rather than with an error.
 */
package app.recommendation.store

import android.content.ContentValues
import android.database.Cursor
import app.extensions.asSequence
import app.extensions.closeIfOpen
import app.extensions.rawQuery2
import app.util.AppLog
import app.util.SqlQuery
import com.pritelor.core.model.EntityTypes
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.library.feature.recommendations.app.data.local.RecommendationTable
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteException
import recommendation.data.Recommendation
import recommendation.data.RecommendationObjectType

internal class RecommendationStore(userDatabaseObservable: Observable<SQLiteDatabase>, scheduleDatabaseObservable: Observable<SQLiteDatabase>) :
    RecommendationRepository {
    /**
     * Stays null until the init subscription emits on the io scheduler; each operation copies it
     * to a local once, so a later emission does not affect a running call.
     */
    private var userDatabase: SQLiteDatabase? = null
    private var scheduleDatabase: SQLiteDatabase? = null

    /**
     * These are the tables the session join needs; buildTypeTablesQuery's distinct match count is
     * compared with this list's size of three.
     */
    private val tableNames = listOf("type", "type_definition", "type_event_links")

    init {
        userDatabaseObservable.subscribeOn(Schedulers.io()).subscribe {
            userDatabase = it
        }
        scheduleDatabaseObservable.subscribeOn(Schedulers.io()).subscribe {
            scheduleDatabase = it
        }
    }

    /**
     * A null subtype is stored as the type itself, and ids are comma-joined, so ["a", "b"] becomes
     * "a,b".
     */
    private fun toContentValues(recommendation: Recommendation, source: String) = ContentValues().apply {
        put("source", source)
        put("object_id", recommendation.objectId)
        put("object_type", recommendation.objectType.type)
        put(
            "object_subtype", recommendation.objectType.subtype
                ?: recommendation.objectType.type
        )
        put("recommendation_type", recommendation.recommendationType)
        put("phrase", recommendation.recommendationPhrase)
        put("recommendation_ids", recommendation.recommendationIds.joinToString(separator = ","))
    }

    /**
     * Reads fixed positions starting at 1, so it relies on the column order of
     * RecommendationTable.columns; a null ids column becomes an empty list, and "a,b" splits back
     * to ["a", "b"].
     */
    private fun toRecommendation(cursor: Cursor) = Recommendation(
        objectId = cursor.getString(1),
        objectType = RecommendationObjectType(
            type = cursor.getString(2),
            subtype = cursor.getString(3)
        ),
        recommendationType = cursor.getString(4),
        recommendationPhrase = cursor.getString(5),
        recommendationIds = (cursor.getString(6)
            ?.split(",")
            ?: listOf())
    )

    /**
     * Returns every recommendation column ordered by rowid, narrowed by buildWhereClause; an empty
     * filter adds no condition.
     */
    private fun buildRecommendationQuery(source: String?, objectTypes: List<RecommendationObjectType>): SqlQuery {
        val queryBuilder = SqlQuery.Builder()
            .table("recommendations")
            .columns(*RecommendationTable.columns)
            .orderBy("rowid")

        val where = buildWhereClause(source, objectTypes)
        queryBuilder.appendWithArgs(where.first, *where.second)

        return queryBuilder.build()
    }

    /**
     * Joins event links to their type and that type's definition, keeping only types defined for
     * the 'event' table, and yields event_id with the type name.
     */
    private fun buildEventLinkQuery(ids: List<String>): SqlQuery {
        val query = SqlQuery.Builder()
            .table("type_event_links")
            .columns(*arrayOf("type_event_links.event_id", "type.name"))
            .build()
        query.append2(" JOIN type ON")
        query.append2("type_event_links.type_id = type.id")
        query.append2(" JOIN type_definition ON")
        query.append2("type.id = type_definition.type_id")
        query.append2(" WHERE type_definition.table_name = ('event')")

        // With no ids there is no id filter, so every event link is returned.
        if (ids.isNotEmpty()) {
            // ids are inlined as quoted literals, so embedded quotes are doubled
            query.append2(" AND type_event_links.event_id in (${ids.joinToString { "'${it.replace("'", "''")}'" }})")
        }
        return query
    }

    /**
     * For source "feed" and types [(session, null), (speaker, keynote)] this gives "source = ? AND
     * ((object_type = ?) OR (object_type = ? AND object_subtype = ?))" with args ["feed",
     * "session", "speaker", "keynote"]; a blank source and no types give "" and no args.
     */
    private fun buildWhereClause(source: String?, objectTypes: List<RecommendationObjectType>): Pair<String, Array<String>> {
        var where = ""
        val args = mutableListOf<String>()

        if (source.isNullOrBlank().not()) {
            where += "$COL_SOURCE = ?"
            args += source!!
        }
        if (objectTypes.isNotEmpty()) {
            // The same blank check as the source clause, so AND appears only when a source
            // condition precedes it.
            if (source.isNullOrBlank().not()) where += " AND "
            where += "("

            objectTypes.forEachIndexed { index, objectType ->
                if (index > 0) where += " OR "

                where += "($COL_OBJECT_TYPE = ?"
                args += objectType.type
                // A null or blank subtype leaves the subtype unconstrained, matching every subtype
                // of that type.
                if (objectType.subtype?.isNotBlank() == true) {
                    where += " AND $COL_OBJECT_SUBTYPE = ?"
                    args += objectType.subtype
                }
                where += ")"

                // Closes the outer group opened before the loop once the last alternative is
                // written.
                if (index == objectTypes.size - 1) where += ")"
            }
        }

        return Pair(where, args.toTypedArray())
    }

    /**
     * sqlite_master can list one tbl_name on several rows (a table and its indexes), so distinct
     * makes each present table count once.
     */
    private fun buildTypeTablesQuery(): SqlQuery {
        val query = SqlQuery.Builder()
            .table(SQLITE_MASTER)
            .distinct(true)
            .columns(*arrayOf(SQLITE_MASTER_TBL_NAME_COL))
            .appendRaw("$SQLITE_MASTER_TBL_NAME_COL in (${tableNames.joinToString { "'$it'" }})")
            .build()
        return query
    }

    override fun getRecommendations(source: String?, objectTypes: List<RecommendationObjectType>) = Observable.create<Recommendation> { emitter ->
        val database = userDatabase
        if (database == null || !database.isOpen) {
            emitter.onComplete()
            return@create
        }

        var cursor: Cursor? = null
        database.beginTransaction()
        try {
            cursor = database.rawQuery2(buildRecommendationQuery(source, objectTypes))

            // After the subscriber disposes, the remaining rows are passed over rather than
            // emitted.
            cursor.asSequence()
                .filter { emitter.isDisposed.not() }
                .map { toRecommendation(cursor) }
                .forEach { emitter.onNext(it) }
            database.setTransactionSuccessful()

        } catch (e: SQLiteException) {
            AppLog.verbose(database.toString(), "SQLException:  ${e.message}")
        } finally {
            database.endTransaction()
            cursor?.closeIfOpen()
            // Runs after an SQLiteException as well, so a failed read looks like a short or empty
            // stream.
            emitter.onComplete()
        }
    }

    override fun getSessionsByIds(ids: List<String>) = Observable.create<Map<String, ObjectIdentifier>> { emitter ->
        val database = scheduleDatabase
        if (database == null || !database.isOpen) {
            emitter.onComplete()
            return@create
        }

        // If any of the three type tables is missing, a single empty map is emitted in place of
        // running the join.
        val allTablesPresent = database.rawQuery2(buildTypeTablesQuery()).use {
            it.count == tableNames.size
        }
        if (allTablesPresent.not()) {
            emitter.onNext(mapOf())
            emitter.onComplete()
            return@create
        }
        database.beginTransaction()

        var cursor: Cursor? = null
        try {
            cursor = database.rawQuery2(buildEventLinkQuery(ids))
            val sessionMap = mutableMapOf<String, ObjectIdentifier>()
            while (cursor.moveToNext()) {
                val eventId = cursor.getString(0)
                val name = cursor.getString(1)

                // The type name selects the entity type, so "Invite Session" gives
                // inviteSessionType and any other name gives sessionType; a repeated event id
                // keeps its last row.
                sessionMap[eventId] = ObjectIdentifier(
                    objectType = when (name) {
                        "Private Session" -> EntityTypes.privateSessionType
                        "Invite Session" -> EntityTypes.inviteSessionType
                        else -> EntityTypes.sessionType
                    },
                    id = eventId
                )
            }
            // All rows go into one map, which is emitted once; an exception before this line means
            // no map is emitted.
            emitter.onNext(sessionMap)

            database.setTransactionSuccessful()

        } catch (e: SQLiteException) {
            AppLog.verbose(database.toString(), "SQLException:  ${e.message}")
        } finally {
            database.endTransaction()
            cursor?.closeIfOpen()
            emitter.onComplete()
        }
    }

    /**
     * Nothing is deleted or written until the input stream completes, because toList waits for
     * every item; the saved list is then re-emitted item by item.
     */
    override fun replaceRecommendations(
        source: String,
        objectTypes: List<RecommendationObjectType>,
        recommendations: Observable<Recommendation>
    ) = recommendations
        .toList()
        .toObservable()
        .flatMap { saveRecommendations(source, objectTypes, it) }
        .flatMap { Observable.fromIterable(it) }

    /**
     * Runs outside any transaction and without catching SQLite errors, so a failed delete ends the
     * Completable with that error.
     */
    fun clearRecommendations(source: String?, objectTypes: List<RecommendationObjectType>) = Completable.create { emitter ->
        val database = userDatabase
        if (database == null || !database.isOpen) {
            emitter.onComplete()
            return@create
        }

        val where = buildWhereClause(source, objectTypes)
        database.delete("recommendations", where.first, where.second)

        emitter.onComplete()
    }

    /**
     * Clearing and saving are separate steps, so a failure in the save transaction leaves the
     * matching rows already deleted.
     */
    fun saveRecommendations(source: String, objectTypes: List<RecommendationObjectType>, recommendations: List<Recommendation>): Observable<List<Recommendation>> {
        val saveRecos = Observable.create<List<Recommendation>> { emitter ->
            val database = userDatabase
            if (database == null || !database.isOpen) {
                emitter.onComplete()
                return@create
            }

            database.beginTransaction()
            try {
                // replace inserts each row or overwrites a row it conflicts with on a unique
                // constraint.
                recommendations.map { toContentValues(it, source) }.forEach { values ->
                    database.replace("recommendations", null, values)
                }
                // Emitted before commit; on an SQLiteException the transaction is not marked
                // successful, so endTransaction rolls back the writes and nothing is emitted.
                emitter.onNext(recommendations)

                database.setTransactionSuccessful()

            } catch (e: SQLiteException) {
                AppLog.verbose(database.toString(), "SQLException:  ${e.message}")
            } finally {
                database.endTransaction()
            }

            emitter.onComplete()
        }

        // Both steps are lazy, so the delete runs only on subscription and the save only after the
        // delete completes.
        return clearRecommendations(source, objectTypes).andThen(saveRecos)
    }

    /**
     * These names must match the keys written in toContentValues, or the filter and the stored
     * rows would refer to different columns.
     */
    companion object {
        private const val COL_SOURCE = "source"
        private const val COL_OBJECT_TYPE = "object_type"
        private const val COL_OBJECT_SUBTYPE = "object_subtype"
        private const val SQLITE_MASTER = "sqlite_master"
        private const val SQLITE_MASTER_TBL_NAME_COL = "tbl_name"
    }
}
