package net.sqlcipher.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase as PlainDatabase
import android.database.sqlite.SQLiteOpenHelper as PlainOpenHelper

/**
 * Stand-in for SQLCipher's SQLiteOpenHelper (SQLCipher is native for Android only): creates and
 * upgrades the database through android.database.sqlite's helper; the password is not applied.
 */
abstract class SQLiteOpenHelper @JvmOverloads constructor(
    context: Context,
    name: String?,
    factory: Any?,
    version: Int,
    private val hook: SQLiteDatabaseHook? = null
) {
    /**
     * The factory argument is dropped and null is passed to the platform helper, whereas
     * SQLCipher's helper uses the given cursor factory when it opens the database.
     */
    private val helper = object : PlainOpenHelper(context, name, null, version) {
        override fun onCreate(db: PlainDatabase) = this@SQLiteOpenHelper.onCreate(SQLiteDatabase(db))

        override fun onUpgrade(db: PlainDatabase, oldVersion: Int, newVersion: Int) =
            this@SQLiteOpenHelper.onUpgrade(SQLiteDatabase(db), oldVersion, newVersion)
    }

    abstract fun onCreate(db: SQLiteDatabase)

    abstract fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int)

    @Synchronized
    open fun getWritableDatabase(password: String?): SQLiteDatabase = SQLiteDatabase.open(hook) { helper.writableDatabase }

    @Synchronized
    open fun getWritableDatabase(password: CharArray?): SQLiteDatabase = SQLiteDatabase.open(hook) { helper.writableDatabase }

    @Synchronized
    open fun getReadableDatabase(password: String?): SQLiteDatabase = SQLiteDatabase.open(hook) { helper.readableDatabase }

    @Synchronized
    open fun getReadableDatabase(password: CharArray?): SQLiteDatabase = SQLiteDatabase.open(hook) { helper.readableDatabase }

    @Synchronized
    open fun close() = helper.close()
}
