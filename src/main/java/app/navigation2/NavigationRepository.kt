/*
 * Reads navigation items, roles and sections from an SQLCipher database and publishes each set as
 * a cold Flowable. Each subscription to items, roles or sections runs the matching companion
 * emitter. The emitter executes a lazily built query inside a transaction, maps each cursor row
 * through the read method for that table, and pushes the results to the subscriber. The read
 * methods fetch columns by the indexes held in the table objects, so the selected columns and
 * those indexes must stay in step. When the database is null or closed, every stream is empty.
 */
package app.navigation2

import android.database.Cursor
import android.net.Uri
import app.extensions.asSequence
import app.extensions.closeIfOpen
import app.extensions.rawQuery2
import app.util.AppLog
import app.util.SqlQuery
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteException

class NavigationRepository(private val database: SQLiteDatabase?) : NavigationDataSource
{
    // Each query is built once per repository on first access, by invoking the provider object as
    // a function.
    private val itemQueryLazy = lazy(ItemQueryProvider)
    private val roleQueryLazy = lazy(RoleQueryProvider)
    private val sectionQueryLazy = lazy(SectionQueryProvider)
    override fun sections(): Flowable<NavigationSection>
    {
        // Nothing runs until subscription, and each subscriber re-runs the query. BUFFER queues
        // rows if downstream requests fewer than are emitted. A null or closed database yields a
        // stream that completes at once.
        database?.takeIf { it.isOpen }?.let { db ->
            return Flowable.create<NavigationSection>({ emitSections(db, this, it) }, BackpressureStrategy.BUFFER)
        }

        return Flowable.empty()
    }

    override fun roles(): Flowable<NavigationRole>
    {
        // Uses the same guard and buffering as sections, over the role table.
        database?.takeIf { it.isOpen }?.let { db ->
            return Flowable.create<NavigationRole>({ emitRoles(db, this, it) }, BackpressureStrategy.BUFFER)
        }

        return Flowable.empty()
    }

    override fun items(): Flowable<NavigationItem>
    {
        // Uses the same guard and buffering as sections; rows without a link are dropped later, in
        // emitItems.
        database?.takeIf { it.isOpen }?.let { db ->
            return Flowable.create<NavigationItem>({ emitItems(db, this, it) }, BackpressureStrategy.BUFFER)
        }

        return Flowable.empty()
    }

    // Exposes the cached query so the companion emitters can run it.
    fun itemQuery(): SqlQuery
    {
        return itemQueryLazy.value
    }

    fun roleQuery(): SqlQuery
    {
        return roleQueryLazy.value
    }

    fun sectionQuery(): SqlQuery
    {
        return sectionQueryLazy.value
    }

    // Reads columns by position, so these indexes must match the order in NavigationTable.columns.
    // Null text becomes an empty string, so a null link_url parses to an empty Uri and is then
    // removed by HasLinkFilter.
    private fun readItem(cursor: Cursor): NavigationItem
    {
        with(NavigationTable)
        {
            val id = cursor.getInt(serialIndex)
            val sectionId = cursor.getInt(navigationSectionRefIndex)
            val icon = cursor.getString(iconIndex) ?: ""
            val title = cursor.getString(titleIndex) ?: ""
            val linkUrl = cursor.getString(linkUrlIndex) ?: ""
            val options = cursor.getString(optionsIndex) ?: ""
            val linkUri = Uri.parse(linkUrl)
            return NavigationItem(id, sectionId, icon, title, linkUri, options)
        }
    }

    // Reads by the positions that NavigationRoleTable assigns: id at 0, navigation_id at 1,
    // role_id at 2.
    private fun readRole(cursor: Cursor): NavigationRole
    {
        with(NavigationRoleTable)
        {
            val id = cursor.getInt(idIndex)
            val navigationItemId = cursor.getInt(navigationIdIndex)
            val roleId = cursor.getInt(roleIdIndex)
            return NavigationRole(id, navigationItemId, roleId)
        }
    }

    private fun readSection(cursor: Cursor): NavigationSection
    {
        with(NavigationSectionTable)
        {
            val id = cursor.getInt(serialIndex)
            val title = cursor.getString(nameIndex) ?: ""
            // Pinned is true only for the integer 1; any other value, such as 0 or 2, gives false.
            val pinned = cursor.getInt(pinnedIndex) == 1
            return NavigationSection(id, title, pinned)
        }
    }

    // The raw condition matches rows whose lowercased device value is 'all' or contains 'android',
    // so 'All' and 'iOS,Android' both qualify. Results follow sort_order.
    private object ItemQueryProvider : () -> SqlQuery
    {
        override fun invoke(): SqlQuery
        {
            return with(NavigationTable)
            {
                SqlQuery.Builder()
                    .table(tableName)
                    .columns(*columns)
                    .appendRaw("LOWER($deviceColumn) = 'all' OR LOWER($deviceColumn) LIKE '%android%'")
                    .orderBy(sortOrderColumn)
                    .build()
            }
        }
    }

    // Roles are read in full, with no device condition and no ordering.
    private object RoleQueryProvider : () -> SqlQuery
    {
        override fun invoke(): SqlQuery
        {
            return with(NavigationRoleTable)
            {
                SqlQuery.Builder()
                    .table(tableName)
                    .columns(*columns)
                    .build()
            }
        }
    }

    // Uses the same device condition and sort_order ordering as the item query, applied to the
    // section table.
    private object SectionQueryProvider : () -> SqlQuery
    {
        override fun invoke(): SqlQuery
        {
            return with(NavigationSectionTable)
            {
                SqlQuery.Builder()
                    .table(tableName)
                    .columns(*columns)
                    .appendRaw("LOWER($deviceColumn) = 'all' OR LOWER($deviceColumn) LIKE '%android%'")
                    .orderBy(sortOrderColumn)
                    .build()
            }
        }
    }

    // Keeps only items whose link text is non-empty; for example, an item whose link_url is NULL
    // is dropped.
    private object HasLinkFilter : (NavigationItem) -> Boolean
    {
        override fun invoke(item: NavigationItem): Boolean
        {
            return item.linkUri.toString().isNotEmpty()
        }
    }

    companion object
    {
        // Runs on the thread that subscribes. A SQLiteException is only logged, and onComplete
        // still fires from finally, so a failed query reaches downstream as a short or empty
        // stream rather than an error. The transaction is marked successful only if iteration
        // finishes.
        private fun emitItems(
            db: SQLiteDatabase, repository: NavigationRepository, subscriber: FlowableEmitter<
                NavigationItem>
        )
        {
            with(db)
            {
                var cursor: Cursor? = null
                beginTransaction()
                try
                {
                    cursor = db.rawQuery2(repository.itemQuery())
                    cursor
                        .asSequence()
                        .map { repository.readItem(it) }
                        .filterNot { subscriber.isCancelled }
                        .filter(HasLinkFilter)
                        .forEach { subscriber.onNext(it) }
                    setTransactionSuccessful()
                }
                catch (e: SQLiteException)
                {
                    AppLog.verbose(db.toString(), "SQLException:  " + e.message)
                }
                finally
                {
                    // Ends the transaction before closing the cursor and completing. The cursor is
                    // still null here if rawQuery2 threw.
                    endTransaction()
                    cursor?.closeIfOpen()
                    subscriber.onComplete()
                }
            }
        }

        // Follows the same flow as emitItems over the role query, without the link filter.
        private fun emitRoles(
            db: SQLiteDatabase, repository: NavigationRepository, subscriber: FlowableEmitter<
                NavigationRole>
        )
        {
            with(db)
            {
                var cursor: Cursor? = null
                beginTransaction()
                try
                {
                    cursor = db.rawQuery2(repository.roleQuery())
                    cursor
                        .asSequence()
                        .map { repository.readRole(it) }
                        .filter {subscriber.isCancelled.not() }
                        .forEach { subscriber.onNext(it) }
                    setTransactionSuccessful()
                }
                catch (e: SQLiteException)
                {
                    AppLog.verbose(db.toString(), "SQLException:  " + e.message)
                }
                finally
                {
                    endTransaction()
                    cursor?.closeIfOpen()
                    subscriber.onComplete()
                }
            }
        }

        // Follows the same flow as emitRoles, mapping each row through readSection.
        private fun emitSections(
            db: SQLiteDatabase, repository: NavigationRepository, subscriber: FlowableEmitter<
                NavigationSection>
        )
        {
            with(db)
            {
                var cursor: Cursor? = null
                beginTransaction()
                try
                {
                    cursor = db.rawQuery2(repository.sectionQuery())
                    cursor
                        .asSequence()
                        .map { repository.readSection(it) }
                        .filter { subscriber.isCancelled.not() }
                        .forEach { subscriber.onNext(it) }
                    setTransactionSuccessful()
                }
                catch (e: SQLiteException)
                {
                    AppLog.verbose(db.toString(), "SQLException:  " + e.message)
                }
                finally
                {
                    endTransaction()
                    cursor?.closeIfOpen()
                    subscriber.onComplete()
                }
            }
        }
    }
}
