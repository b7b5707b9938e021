/*
 * Maps a cursor row's first column to an entity_category object, or null when that column is null.
 */
package survey.links

import android.database.Cursor
import app.survey4.LinkedObjectDTO

object EntityCategoryMapper : (Cursor) -> LinkedObjectDTO? {
    override fun invoke(cursor: Cursor): LinkedObjectDTO? {
        return cursor.getString(0)?.let { LinkedObjectDTO("entity_category", it) }
    }
}
