package app.database

import android.content.Context
import java.io.File
import kotlin.io.use
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteDatabaseHook
import net.sqlcipher.database.SQLiteException

class CipherMigrationHook(context: Context, databaseName: String) : SQLiteDatabaseHook {
    private val databaseExisted: Boolean
    private val databaseFile: File
    private var migrating = false

    init {
        // Use the context and database name to get the database path
        databaseFile = File(context.getDatabasePath(databaseName).path)
        // This is checked once, at construction, so recovery only ever applies to a file that was
        // on disk before this hook was created.
        databaseExisted = databaseFile.exists()
    }

    fun recoverDatabase(originalException: SQLiteException, getWritableDatabase: () -> SQLiteDatabase): SQLiteDatabase {
        if (databaseExisted) {
            try {
                // This is set before the retry and never cleared in this class, so every later
                // open through this hook also runs the migration.
                migrating = true
                return getWritableDatabase()
            } catch (e: SQLiteException) {
                // If opening still fails, delete the database file and start fresh
                if (databaseFile.delete()) {
                    return getWritableDatabase()
                } else {
                    throw e
                }
            }
        } else {
            throw originalException
        }
    }

    override fun preKey(connection: SQLiteDatabase) {}

    override fun postKey(connection: SQLiteDatabase) {
        if (migrating) {
            // This must return a result or an error will be thrown
            val cursor = connection.rawQuery("PRAGMA cipher_migrate;", arrayOf())

            cursor.use {
                // An empty result counts as a failure, the same as a non-zero value in the first
                // column.
                if (it.moveToFirst()) {
                    val migrationResult = it.getInt(0)
                    if (migrationResult != 0) {
                        throw SQLiteException("Cipher migration failed")
                    }
                } else {
                    throw SQLiteException("Cipher migration failed")
                }
            }
        }
    }
}
