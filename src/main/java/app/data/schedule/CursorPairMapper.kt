package app.data.schedule

import android.database.Cursor

/**
 * The key is read from column 1 and the value from column 2, as [DataExtensionColumns] orders
 * them. A SQL NULL in column 2 becomes null rather than a string.
 */
internal object CursorPairMapper : (Cursor) -> Pair<String, String?> {

    override fun invoke(cursor: Cursor): Pair<String, String?> {
        val key = cursor.getString(1)
        val value: String? = if (cursor.isNull(2)) {
            null
        } else {
            cursor.getString(2)
        }
        return Pair(key, value)
    }
}
