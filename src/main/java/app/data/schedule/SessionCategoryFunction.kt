/*
 * Adapts a receiver into a cursor-to-Category function that reads session categories. The receiver
 * is cast to LocalDatabaseSource on every call.
 */
package app.data.schedule

import android.database.Cursor
import schedule.model.Category

internal class SessionCategoryFunction(private val receiver: Any?) : (Cursor) -> Category? {

    override fun invoke(cursor: Cursor): Category? {
        return (receiver as LocalDatabaseSource).sessionCategoryFromCursor(cursor)
    }
}
