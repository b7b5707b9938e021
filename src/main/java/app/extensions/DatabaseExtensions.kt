/*
 * Checks that a database can be read and passes SQLite's quick check, and runs an SqlQuery by
 * handing its SQL text and arguments to rawQuery.
 */
package app.extensions

import android.database.Cursor
import android.text.TextUtils
import androidx.sqlite.db.SupportSQLiteDatabase
import app.util.SqlQuery
import net.sqlcipher.database.SQLiteDatabase

/**
 * @return if this instance of the database is readable and integrity checks pass.
 */
fun SupportSQLiteDatabase.isIntegrityOk(): Boolean {
    var tableCursor: Cursor? = null
    var quickCheckCursor: Cursor? = null
    return try {
        tableCursor = query("SELECT * FROM sqlite_master")
        quickCheckCursor = query("PRAGMA QUICK_CHECK", emptyArray())
        quickCheckCursor.moveToFirst()
        // True only when the first quick-check row reads "ok" and the schema table has at least
        // one row; an empty quick-check result makes getString throw, which yields false.
        TextUtils.equals(quickCheckCursor.getString(0), "ok") && tableCursor.moveToFirst()
    } catch (throwable: Throwable) {
        false
    } finally {
        tableCursor?.close()
        quickCheckCursor?.close()
    }
}

fun SQLiteDatabase.rawQuery(query: SqlQuery): Cursor {
    return rawQuery(query.sql, query.args)
}

fun SQLiteDatabase.rawQuery2(query: SqlQuery): Cursor = rawQuery(query)

fun executeQuery(database: SQLiteDatabase, query: SqlQuery): Cursor = database.rawQuery(query)
