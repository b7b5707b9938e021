/*
 * Stores surveys, their items and links in an SQLCipher database, and reads back the surveys that
 * match a link. Each call returns a Flowable that emits at most one SurveyResult and then
 * completes. The database is cached from databaseObservable; until one arrives, or while it is
 * closed, both calls complete without emitting. Reads query the surveys first, then load their
 * active items in a second query and attach them by survey id. SQLite failures become
 * SurveyResult.Error values.
 */
package app.survey.store

import android.content.ContentValues
import android.database.Cursor
import app.extensions.asSequence
import app.extensions.closeIfOpen
import app.extensions.rawQuery2
import app.rx.deferredFlowable
import app.survey2.Survey
import app.survey2.SurveyItem
import app.survey2.SurveyItemMapper
import app.survey2.Link
import app.survey2.SurveyLink
import app.survey2.SurveyLocalDataSource
import app.survey2.SurveyResult
import app.util.AppLog
import app.util.AppUtil
import app.util.SqlQuery
import com.pritelor.library.feature.surveys.data.survey.local.LinkTable
import com.pritelor.library.feature.surveys.data.survey.local.SurveyItemTable
import com.pritelor.library.feature.surveys.data.survey.local.SurveyTable
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteException

/**
 * surveyItemTransformer turns raw rows into items on reads and items into records on writes;
 * either conversion may yield null, and nulls are dropped.
 */
class SurveyRepository(
    private val databaseObservable: Observable<SQLiteDatabase>,
    private val surveyItemTransformer: SurveyItemMapper
) : SurveyLocalDataSource {

    // Latest database emitted by databaseObservable
    @Volatile
    private var database: SQLiteDatabase? = null

    /**
     * Each emission replaces database on an io thread, while the calls read it from whichever
     * thread subscribes to them.
     */
    init {
        databaseObservable.subscribeOn(Schedulers.io())
            .subscribe { database = it }
    }

    /**
     * Surveys, then their items, then links are written with replace semantics, so rows with an
     * existing key are overwritten rather than rejected.
     */
    override fun saveSurveys(links: List<Link>, surveys: List<Survey>): Flowable<SurveyResult> =
        deferredFlowable<SurveyResult> { subscriber ->
            run {
                // When database is null, the elvis branch completes. When it is closed, takeIf
                // yields null and the outer let returns null, so the same branch completes and
                // nothing is emitted.
                database?.let { database: SQLiteDatabase ->
                    database
                        .takeIf { it.isOpen }
                        ?.let {
                            database.beginTransaction()

                            // Only SQLiteException is caught. Without setTransactionSuccessful,
                            // endTransaction rolls back the writes made so far, so a failure
                            // leaves none of this batch stored.
                            try {
                                for (surveyValues in surveys.asSequence().map { it.surveyToValues() }) {
                                    it.replaceOrThrow("survey", null, surveyValues)
                                }

                                for (surveyItemValues in surveys.asSequence().flatMap { survey -> survey.toSurveyItemValues() }) {
                                    it.replaceOrThrow(
                                        SurveyItemTable.tableName,
                                        null,
                                        surveyItemValues
                                    )
                                }

                                for (linkValues in links.asSequence().map { it.linkToValues() }) {
                                    it.replaceOrThrow(LinkTable.tableName, null, linkValues)
                                }

                                if (!subscriber.isCancelled) subscriber.onNext(SurveyResult.Success(surveys))

                                database.setTransactionSuccessful()
                            } catch (ex: SQLiteException) {
                                AppLog.verbose(database.toString(), "SQLException:  " + ex.message)
                                if (!subscriber.isCancelled) subscriber.onNext(SurveyResult.Error(ex))
                            } finally {
                                database.endTransaction()
                            }

                            // Completion follows both the Success path and the caught-failure
                            // path, so an SQLiteException reaches subscribers as an Error value,
                            // not through onError.
                            subscriber.onComplete()
                        }
                } ?: run { subscriber.onComplete() }
            }
        }

    override fun submitSurveyLink(surveyLink: SurveyLink): Flowable<SurveyResult> =
        deferredFlowable<SurveyResult> { subscriber ->
            run {
                database?.let { database: SQLiteDatabase ->
                    database
                        .takeIf { it.isOpen }
                        ?.let {

                            var surveys: List<Survey> = listOf()
                            var result: SurveyResult = SurveyResult.Success(listOf())
                            database.beginTransaction()

                            var cursor: Cursor? = null

                            try {

                                // A linkType of "all" queries the survey table alone and ignores
                                // links; any other type joins the link table so results can be
                                // filtered by linked object.
                                val surveysCursor = database.rawQuery2(
                                    if ("all" == surveyLink.linkType) {
                                        buildAllLinksQuery(surveyLink)
                                    } else {
                                        buildLinksQuery(surveyLink)
                                    }
                                )
                                cursor = surveysCursor
                                // Each element is built from surveysCursor itself, with no item
                                // lookup, so every survey starts with an empty item list that is
                                // filled below.
                                surveys = surveysCursor.asSequence().map { surveysCursor.cursorToSurvey(emptyMap()) }.toList()

                                database.setTransactionSuccessful()
                            } catch (ex: SQLiteException) {
                                AppLog.verbose(database.toString(), "SQLException:  " + ex.message)
                                result = SurveyResult.Error(ex)
                            } finally {
                                database.endTransaction()

                                cursor?.closeIfOpen()
                            }

                            // When the query found no surveys, the result is Success with an
                            // empty list; when it failed, it is Error.
                            if (surveys.isNotEmpty()) {
                                val surveyIds = surveys.map { it.id }

                                result = try {
                                    val surveyItemsBySurveyId = querySurveyItems(database, surveyIds)
                                    SurveyResult.Success(surveys.map { it.copy(items = surveyItemsBySurveyId[it.id] ?: listOf()) })
                                } catch (ex: SQLiteException) {
                                    SurveyResult.Error(ex)
                                }
                            }

                            if (!subscriber.isCancelled) {
                                subscriber.onNext(result)
                            }

                            subscriber.onComplete()
                        }
                } ?: run { subscriber.onComplete() }
            }
        }

    /**
     * Matches active, visible surveys of the link's survey type whose link_type is "all"; a null
     * linkParent leaves the parent unrestricted.
     */
    private fun buildAllLinksQuery(link: SurveyLink): SqlQuery {
        if ("all" != link.linkType) {
            throw IllegalArgumentException("Attempting to build a link query for all with type " + link.linkType)
        }

        val builder = SqlQuery.Builder()
            .table("survey")
            .columns(*SurveyTable.columns)

            .appendWithArgs(" active = ? ", 1)
            .appendWithArgs(" AND visible = ? ", 1)
            .appendWithArgs(" AND link_type = ? ", link.linkType)
            .appendWithArgs(" AND type = ? ", link.surveyType)

        if (link.linkParent != null) {
            builder.appendWithArgs(" AND link_parent = ? ", link.linkParent)
        }

        return builder.build()
    }

    /**
     * The LEFT JOIN keeps surveys that have no link row. Their link columns read as NULL, which
     * the else branch below relies on.
     */
    private fun buildLinksQuery(link: SurveyLink): SqlQuery {
        val builder = SqlQuery.Builder()
        val linkTable = LinkTable

        // active is qualified with survey because the link table has its own active column
        // (LinkTable.activeColumn).
        builder
            .table("survey LEFT JOIN ${linkTable.tableName} ON survey.id = ${linkTable.tableName}.${linkTable.surveyIdColumn}")
            .columns(*SurveyTable.columns)
            .appendWithArgs(" survey.active = ? ", 1)
            .appendWithArgs(" AND visible = ? ", 1)
            .appendWithArgs(" AND link_type = ? ", link.linkType)
            .appendWithArgs(" AND type = ? ", link.surveyType)

        if (link.linkParent != null) {
            builder.appendWithArgs(" AND link_parent = ? ", link.linkParent)
        }

        // With a linked object, only surveys linked to that object type and id through an active
        // link row match.
        if (link.linkedObject != null) {
            builder
                .appendWithArgs(" AND ${linkTable.objectTypeColumn} = ? ", link.linkedObject.type)
                .appendWithArgs(" AND ${linkTable.objectIdColumn} = ? ", link.linkedObject.id)
                .appendWithArgs(
                    " AND ${linkTable.tableName}.${linkTable.activeColumn} = ? ",
                    1
                )

        } else {
            // Without a linked object, only rows whose object type and id are NULL match, such as
            // surveys that have no link row at all.
            builder
                .appendRaw(" AND ${linkTable.objectTypeColumn} IS NULL ")
                .appendRaw(" AND ${linkTable.objectIdColumn} IS NULL ")
        }

        return builder.build()
    }

    /**
     * Returns active items grouped by survey id. A survey with no active items gets no key, and
     * the caller substitutes an empty list. SQLite errors are logged and rethrown.
     */
    private fun querySurveyItems(database: SQLiteDatabase, surveyIds: List<String>): Map<String, List<SurveyItem>> {

        var surveysBySurveyId = mapOf<String, List<SurveyItem>>()
        database.beginTransaction()

        var cursor: Cursor? = null

        try {

            val surveyItemsCursor = database.rawQuery2(buildSurveyItemsQuery(surveyIds))
            cursor = surveyItemsCursor
            // This sequence is lazy and reads the open cursor, so groupBy must consume it before
            // the cursor is closed in finally.
            val rawSurveyItems = surveyItemsCursor
                .asSequence()
                .map { surveyItemsCursor.cursorToSurveyItem() }

            // groupBy keeps row order and the query sorts by survey id, then position, so each
            // survey's items stay in position order.
            surveysBySurveyId =
                rawSurveyItems.groupBy({ it.surveyId }, { surveyItemTransformer.toSurveyItem(it) }).mapValues {
                    // Items that toSurveyItem mapped to null are dropped; a survey whose items all
                    // map to null keeps an empty list.
                    it.value.filterNotNull()
                }

            database.setTransactionSuccessful()
        } catch (ex: SQLiteException) {
            AppLog.verbose(database.toString(), "SQLException:  " + ex.message)
            throw ex
        } finally {
            database.endTransaction()

            cursor?.closeIfOpen()
        }

        return surveysBySurveyId
    }

    /**
     * mapIndexedNotNull counts every item, so positions follow the list index even when toRecord
     * drops one. For example, with items a, b and c where b is dropped, a and c are stored at
     * positions 0 and 2.
     */
    private fun Survey.toSurveyItemValues(): Sequence<ContentValues> =
        items.asSequence()
            .mapIndexedNotNull { position, surveyItem -> surveyItemTransformer.toRecord(position, id, surveyItem) }
            .map { it.surveyItemToValues() }

    private fun buildSurveyItemsQuery(surveyIds: List<String>): SqlQuery {

        val builder = SqlQuery.Builder()
        val surveyItemsTable = SurveyItemTable

        builder
            .table(surveyItemsTable.tableName)
            .columns(*surveyItemsTable.columns)
            .appendWithArgs(
                "${surveyItemsTable.activeColumn} = ?",
                1
            )
            .orderBy("${surveyItemsTable.surveyIdColumn}, ${surveyItemsTable.positionColumn}")

        // With an empty list no id filter is added, so every active item would be returned;
        // submitSurveyLink calls this only after finding at least one survey.
        if (!surveyIds.isEmpty()) {
            val questionMarks = AppUtil.makePlaceholders(surveyIds.size)
            val argString = " AND ${surveyItemsTable.surveyIdColumn} in (" + questionMarks + ")"

            builder.appendWithArgs(argString, *surveyIds.toTypedArray())
        }

        return builder.build()
    }
}
