/*
 * Wraps a Long as a database version. Against another LongVersion it compares numerically; against
 * any other version it compares string forms, so 10 sorts before 9.
 */
package app.schedule2

import app.database.data.Database

data class LongVersion(val version: Long): Database.DatabaseVersion {

    override operator fun compareTo(other: Database.DatabaseVersion): Int {
        return if (other is LongVersion) {
            version.compareTo(other.version)
        } else {
            toString().compareTo(other.toString())
        }
    }

    override fun toString(): String {
        return version.toString()
    }

}
