package app.database.data

import com.squareup.sqldelight.Transacter
import com.squareup.sqldelight.db.SqlDriver

/**
 * A local database of one group (an event's content, or its attendee data), opened from a file
 * named after its version.
 */
interface Database : SqlDriver, Transacter {

    /** The versions of a database compare in the order they were published. */
    interface DatabaseVersion : Comparable<DatabaseVersion>

    val group: String

    /** The version read when the database was opened. */
    val version: DatabaseVersion

    /** The version its content holds now, which an update may have changed since it was opened. */
    val expectedVersion: DatabaseVersion get() = readVersion()

    val path: String?

    /** The handle under the driver (a net.sqlcipher SQLiteDatabase). */
    val nativeDatabase: Any

    fun readVersion(): DatabaseVersion
}
