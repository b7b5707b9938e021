/*
 * Reads category links from model objects and from the local SQLCipher database. Entity categories
 * come from a cursor whose first column holds a category serial, and session categories come from
 * the event's serial list. Event-type roots come from a recursive query run inside a transaction.
 * Each method returns a plain list, which is empty when nothing matches.
 */
package survey.links

import android.database.Cursor
import app.extensions.asSequence
import app.extensions.closeIfOpen
import app.extensions.defaultInstance
import app.extensions.getAppComponent2
import app.extensions.rawQuery2
import app.survey4.LinkedObjectDTO
import app.util.AppLog
import app.util.SqlQuery
import app.wiring.AppComponent
import com.selbero.azimov.model.Event
import com.selbero.azimov.model.EventType
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteException

open class DatabaseCategoryResolver : CategoryResolver {
    override fun findEntityCategories(id: Long): List<LinkedObjectDTO> {
        val cursor = EventType(id).queryCategoryIds()
        try {
            return cursor.asSequence()
                .mapNotNull {
                    // Rows whose first column is null are dropped by mapNotNull, so no link is
                    // built with a null id.
                    cursor.getString(0)?.let {
                        LinkedObjectDTO("entity_category", it)
                    }
                }
                .toList()
        } finally {
            if (!cursor.isClosed) {
                cursor.close()
            }
        }
    }

    override fun findSessionCategories(id: Long): List<LinkedObjectDTO> {
        return Event(id).categorySerials.map { LinkedObjectDTO("session_category", it) }
    }

    // Finds the root categories (parent_ref = 0) among the event type's categories and their ancestors.
    override fun findEventTypeCategories(id: Long): List<LinkedObjectDTO> {
        // The CTE starts from the event type's direct categories and walks parent_ref upward;
        // UNION discards repeated serials, so a cycle among parents cannot loop forever.
        val query = SqlQuery(
            """WITH recursive
    ancestor_of(parent) AS
        (SELECT event_type_category FROM event_type_event_type_category_links WHERE event_type = ?
        UNION SELECT parent_ref FROM event_type_category, ancestor_of
        WHERE event_type_category.serial = ancestor_of.parent)
    SELECT serial FROM event_type_category
    WHERE serial IN ancestor_of AND parent_ref = 0"""
        )
        query.addArg(id.toString())

        val appDatabase = defaultInstance().getAppComponent2(AppComponent::class)
            .createLocalSource().getCurrentDatabase()
        // If there is no current database, or its native handle is not a SQLCipher database, the
        // result is an empty list.
        val database = appDatabase?.nativeDatabase as? SQLiteDatabase ?: return emptyList()

        var cursor: Cursor? = null
        if (database.isOpen) {
            database.beginTransaction()
            try {
                cursor = database.rawQuery2(query)
                return cursor
                    .asSequence()
                    .mapNotNull(EntityCategoryMapper)
                    .toList()
                    .also { database.setTransactionSuccessful() }
            } catch (e: SQLiteException) {
                // Query errors are only logged and fall through to the empty list below; the
                // finally block still ends the transaction and closes the cursor.
                AppLog.verbose(database.toString(), "SQLException:  " + e.message)
            } finally {
                database.endTransaction()
                cursor?.closeIfOpen()
            }
        }
        return emptyList()
    }
}
