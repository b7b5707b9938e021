/*
 * Opens an attendee database file with SQLCipher, keyed by the password the store holds for that
 * file, and wraps it as a Database served by a SQLDelight driver. Any file that cannot be opened,
 * fails the integrity check or lacks a readable version row is deleted before the error is thrown,
 * so a later create for the same group starts from a new file. The wrapper delegates SqlDriver
 * calls to an AndroidSqliteDriver over the open handle and reads its version once, while it is
 * being constructed.
 */
package app.database.attendee

import app.database.data.Database
import app.database.data.DatabaseFactory
import app.database.data.DatabaseFileStore
import app.extensions.isIntegrityOk
import app.util.DateUtil
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.android.AndroidSqliteDriver
import com.squareup.sqldelight.db.SqlDriver
import database.error.InvalidDatabaseError
import java.io.File
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteDatabaseHook

class AttendeeDatabaseFactory(
  private val passwordStorage: DatabaseFileStore
) : DatabaseFactory {

  override fun create(
    group: String,
    file: File
  ): Database {
    val database = try {
      val hash = passwordStorage.calculateHash(file)
      SQLiteDatabase.openDatabase(
        file.path,
        hash,
        null,
        SQLiteDatabase.OPEN_READWRITE,
        CipherHook()
      )
    } catch (e: Throwable) {
      file.delete()
      throw InvalidDatabaseError(cause = e)
    }
    return if (database.isIntegrityOk()) {
      try {
        // Construction reads the version, so a missing or unparsable version row lands in the
        // catch below, which closes the handle and removes the file.
        AttendeeDatabase(group, database)
      } catch (e: Throwable) {
        database.close()
        file.delete()
        throw e
      }
    } else {
      database.close()
      file.delete()
      throw InvalidDatabaseError("Database is not valid")
    }
  }

  private class CipherHook : SQLiteDatabaseHook {

    override fun preKey(database: SQLiteDatabase) {}

    override fun postKey(database: SQLiteDatabase) {
      // Runs after the key is applied, so the file is read with SQLCipher's version 3
      // compatibility settings.
      database.rawExecSQL("PRAGMA cipher_compatibility=3;")
    }

  }

  private class AttendeeDatabase(
    override val group: String,
    private val database: SQLiteDatabase,
    private val driver: SqlDriver = AndroidSqliteDriver(database)
  ) : TransacterImpl(driver), SqlDriver by driver, Database {

    override val version: Database.DatabaseVersion = readVersion()
    override val path: String = database.path

    override val nativeDatabase: Any
      get() = database

    // The version is stored as a date string in the info table
    override fun readVersion(): Database.DatabaseVersion = try {
      // Only the first row is read; no row, a null value or a value that parses to null yields
      // null, and the elvis below throws.
      this.executeQuery(null, "SELECT value FROM info WHERE key='version'", 0).use { cursor ->
        if (cursor.next()) {
            cursor.getString(0)?.let { value ->
              DateUtil.parseIso8601(value)
            }?.let { date -> DateVersion(date) }
        } else null
      }
    } catch (e: Throwable) {
      throw InvalidDatabaseError("Database does not have a valid version", e)
    }
      ?: throw InvalidDatabaseError("Database does not have a valid version")


    override fun close() = database.close()

    /**
     * Equality is by group and by the underlying handle, not by path or version.
     */
    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is AttendeeDatabase) return false
      if (group != other.group) return false
      if (database != other.database) return false
      return true
    }

    override fun hashCode(): Int {
      var result = group.hashCode()
      result = 31 * result + database.hashCode()
      return result
    }

    override fun toString() = "AttendeeDatabase(group='$group', version='$version')"

  }

}
