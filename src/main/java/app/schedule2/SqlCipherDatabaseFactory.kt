/*
 * Opens SQLCipher database files as Database objects, keyed by the password store's hash of the
 * file. If a file cannot be opened, fails the integrity check or has no readable version, create
 * closes it where needed, deletes it and throws InvalidDatabaseError. The returned wrapper runs
 * SqlDelight queries through an Android driver over the same connection and reads its version once
 * at construction.
 */
package app.schedule2

import app.database.data.Database
import app.database.data.Database.DatabaseVersion
import app.database.data.DatabaseFactory
import app.database.data.DatabaseFileStore
import app.extensions.isIntegrityOk
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.android.AndroidSqliteDriver
import com.squareup.sqldelight.db.SqlDriver
import database.error.InvalidDatabaseError
import java.io.File
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteException

class SqlCipherDatabaseFactory(
    private val passwordStorage: DatabaseFileStore,
) : DatabaseFactory {

    override fun create(group: String, file: File): Database {
        val db = try {
            val password = passwordStorage.calculateHash(file)
            SQLiteDatabase.openDatabase(file.path, password, null, 0)
        } catch (throwable: SQLiteException) {
            // Only SQLiteException is caught here; the unusable file is deleted before the error
            // is rethrown.
            file.delete()
            throw InvalidDatabaseError(cause = throwable)
        }
        if (!db.isIntegrityOk()) {
            db.close()
            file.delete()
            throw InvalidDatabaseError(message = "Database is not valid")
        }
        // Building the wrapper reads the version, which throws InvalidDatabaseError when it is
        // missing; the file is then removed as well.
        return try {
            ScheduleDatabaseImpl(group, db)
        } catch (error: InvalidDatabaseError) {
            db.close()
            file.delete()
            throw error
        }
    }

    private class ScheduleDatabaseImpl(
        override val group: String,
        private val database: SQLiteDatabase,
        private val driver: SqlDriver = AndroidSqliteDriver(database),
    ) : TransacterImpl(driver), SqlDriver by driver, Database {

        /**
         * This is read once at construction, so a later version change made through this
         * connection is not reflected here.
         */
        override val version: DatabaseVersion = readVersion()

        override val path: String = database.path

        override val nativeDatabase: Any get() = database

        override fun close() {
            database.close()
        }

        /**
         * Equality and hash use the group and the underlying connection, not the version.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ScheduleDatabaseImpl) return false

            if (group != other.group) return false
            if (database != other.database) return false

            return true
        }

        override fun hashCode(): Int {
            var result = group.hashCode()
            result = 31 * result + database.hashCode()
            return result
        }

        override fun toString(): String {
            return "ScheduleDatabase(group='$group', version='$version')"
        }

        /**
         * Queries the info row with serial 1. A failing query, no row, or a null db_version all
         * end as InvalidDatabaseError.
         */
        override fun readVersion(): DatabaseVersion {
            return kotlin.runCatching {
                executeQuery(
                    identifier = null,
                    sql = "SELECT db_version FROM info WHERE serial = ?1",
                    parameters = 1,
                ) {
                    bindLong(1, 1L)
                }.use { cursor ->
                    if (cursor.next()) {
                        val long = cursor.getLong(0)
                        long?.let { LongVersion(it) }
                    } else {
                        null
                    }
                }
            }.recoverCatching {
                throw InvalidDatabaseError(
                    message = "Database does not have a valid version",
                    cause = it
                )
            }.mapCatching {
                it ?: throw InvalidDatabaseError(
                    message = "Database does not have a valid version",
                )
            }.getOrThrow()
        }

    }
}
