package app.extensions

import android.database.Cursor

/**
 * @return a lazy sequence of [Cursor] rows.
 */
fun Cursor.asSequence(): Sequence<Cursor> {
    // Each element is this same cursor advanced one row, so read its columns before pulling the
    // next element; the sequence ends when moveToNext returns false.
    return generateSequence { takeIf { moveToNext() } }
}

/**
 * Closes this [Cursor] if it is not null and not already closed.
 */
fun Cursor?.closeIfOpen() {
    this?.takeIf { !isClosed }?.close()
}
