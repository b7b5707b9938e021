package net.sqlcipher.database

import android.content.ContentValues
import android.content.Context
import android.database.CursorWrapper
import androidx.sqlite.db.SupportSQLiteDatabase
import net.sqlcipher.Cursor
import android.database.sqlite.SQLiteDatabase as PlainDatabase

/**
 * Stand-in for SQLCipher's SQLiteDatabase (SQLCipher is native for Android only): the same calls
 * handed on to an unencrypted android.database.sqlite database; the password is not applied.
 */
class SQLiteDatabase internal constructor(private val database: PlainDatabase) :
    SupportSQLiteDatabase by wrap(database) {

    private class CipherCursor(cursor: android.database.Cursor) : CursorWrapper(cursor), Cursor

    fun rawQuery(sql: String, args: Array<out Any?>?): Cursor =
        CipherCursor(database.rawQuery(sql, args?.map { it?.toString() }?.toTypedArray()))

    fun rawExecSQL(sql: String) = database.execSQL(sql)

    /**
     * Android's isDbLockedByOtherThreads always answers false, so this never reports a lock held
     * by another thread, unlike SQLCipher's.
     */
    val isDbLockedByOtherThreads: Boolean get() = database.isDbLockedByOtherThreads

    @JvmOverloads
    fun query(table: String, columns: Array<String>?, selection: String?, selectionArgs: Array<String>?,
              groupBy: String?, having: String?, orderBy: String?, limit: String? = null): Cursor =
        CipherCursor(database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit))

    fun query(distinct: Boolean, table: String, columns: Array<String>?, selection: String?, selectionArgs: Array<String>?,
              groupBy: String?, having: String?, orderBy: String?, limit: String?): Cursor =
        CipherCursor(database.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit))

    fun insert(table: String, nullColumnHack: String?, values: ContentValues?) = database.insert(table, nullColumnHack, values)

    fun insertOrThrow(table: String, nullColumnHack: String?, values: ContentValues?) =
        database.insertOrThrow(table, nullColumnHack, values)

    fun replaceOrThrow(table: String, nullColumnHack: String?, values: ContentValues?) =
        database.replaceOrThrow(table, nullColumnHack, values)

    fun insertWithOnConflict(table: String, nullColumnHack: String?, values: ContentValues?, conflictAlgorithm: Int) =
        database.insertWithOnConflict(table, nullColumnHack, values, conflictAlgorithm)

    fun replace(table: String, nullColumnHack: String?, values: ContentValues?) = database.replace(table, nullColumnHack, values)

    fun update(table: String, values: ContentValues?, whereClause: String?, whereArgs: Array<String>?) =
        database.update(table, values, whereClause, whereArgs)

    fun updateWithOnConflict(table: String, values: ContentValues?, whereClause: String?, whereArgs: Array<String>?,
                             conflictAlgorithm: Int) =
        database.updateWithOnConflict(table, values, whereClause, whereArgs, conflictAlgorithm)

    fun delete(table: String, whereClause: String?, whereArgs: Array<String>?) = database.delete(table, whereClause, whereArgs)

    override fun compileStatement(sql: String) = SQLiteStatement(wrap(database).compileStatement(sql))

    override fun equals(other: Any?) = other is SQLiteDatabase && other.database == database

    override fun hashCode() = database.hashCode()

    companion object {
        const val OPEN_READWRITE = PlainDatabase.OPEN_READWRITE
        const val OPEN_READONLY = PlainDatabase.OPEN_READONLY
        const val CREATE_IF_NECESSARY = PlainDatabase.CREATE_IF_NECESSARY
        const val CONFLICT_REPLACE = PlainDatabase.CONFLICT_REPLACE
        const val CONFLICT_IGNORE = PlainDatabase.CONFLICT_IGNORE
        const val CONFLICT_NONE = PlainDatabase.CONFLICT_NONE

        /** The android framework's own adapter of a database to SupportSQLiteDatabase. */
        private fun wrap(database: PlainDatabase): SupportSQLiteDatabase =
            Class.forName("androidx.sqlite.db.framework.FrameworkSQLiteDatabase")
                .getDeclaredConstructor(PlainDatabase::class.java)
                .apply { isAccessible = true }
                .newInstance(database) as SupportSQLiteDatabase

        /** Nothing native to load here. */
        @JvmStatic
        fun loadLibs(context: Context) {}

        @JvmStatic
        @JvmOverloads
        fun openDatabase(path: String, password: String?, factory: Any?, flags: Int, hook: SQLiteDatabaseHook? = null) =
            open(hook) { PlainDatabase.openDatabase(path, null, flags) }

        internal fun open(hook: SQLiteDatabaseHook?, opener: () -> PlainDatabase): SQLiteDatabase {
            val database = try {
                SQLiteDatabase(opener())
            } catch (e: android.database.sqlite.SQLiteException) {
                throw SQLiteException(e.message, e)
            }
            hook?.preKey(database)
            hook?.postKey(database)
            return database
        }
    }
}
