/*
 * Cursor helpers: a lazy row sequence and column readers that return null for SQL NULL.
 */
package app.util2

import android.database.Cursor

/**
 * Each element is the same cursor moved one row on, so read values before the next step; iteration
 * begins after the current position.
 */
fun Cursor.toSequence(): Sequence<Cursor> {
    return generateSequence {
        if (this.moveToNext()) {
            this
        } else {
            null
        }
    }
}

internal fun Cursor.getIntOrNull(index: Int) =
    if (isNull(index)) {
        null
    } else {
        getInt(index)
    }

internal fun Cursor.getStringOrNull(index: Int) =
    if (isNull(index)) {
        null
    } else {
        getString(index)
    }
