package app.database.error

import database.error.BaseDatabaseError

/** An update of a local database from the server failed. */
open class DatabaseUpdateError(message: String? = null, cause: Throwable? = null) : BaseDatabaseError(message, cause)
