package database.error

import app.database.error.DatabaseUpdateError

/** An error while opening or updating a local database. */
open class BaseDatabaseError(message: String? = null, cause: Throwable? = null) : Exception(message, cause)

/** Any other failure during an update, wrapped so that updates fail with one family of errors. */
class WrappedDatabaseError(message: String? = null, cause: Throwable? = null) : BaseDatabaseError(message ?: cause?.message, cause)

/** A database file that can't be opened or doesn't hold a valid version. */
class InvalidDatabaseError(message: String? = null, cause: Throwable? = null) : BaseDatabaseError(message, cause)

/** The database that an update must start from isn't there. */
class RequiredDatabaseNotFoundError(message: String? = null, cause: Throwable? = null) : BaseDatabaseError(message, cause)

class NoAvailableFileSpaceError(message: String? = null) : BaseDatabaseError(message)

class DiffDatabaseUpdateError(message: String? = null, cause: Throwable? = null) : DatabaseUpdateError(message, cause)

class FullDatabaseUpdateError(message: String? = null, cause: Throwable? = null) : DatabaseUpdateError(message, cause)

class InvalidVersionDatabaseUpdateError(message: String? = null) : DatabaseUpdateError(message)

/** The server answered an update request with an error: its status or error code, and its message. */
class HttpDatabaseUpdateError(val statusCode: Int, message: String? = null) :
    DatabaseUpdateError(message ?: "HTTP error $statusCode")
