package app.data.schedule

import android.database.Cursor

/**
 * The key is read from column 0 and the value from column 1. A SQL NULL in column 1 becomes null
 * rather than a string.
 */
internal object CursorPairMapper : (Cursor) -> Pair<String, String?> {

    override fun invoke(cursor: Cursor): Pair<String, String?> {
        val key = cursor.getString(0)
        val value: String? = if (cursor.isNull(1)) {
            null
        } else {
            cursor.getString(1)
        }
        return Pair(key, value)
    }
}
