package database.error

import android.content.Context
import com.selbero.azimov.R

/** Turns a database error into one whose message can be shown to the user. */
class DatabaseErrorMapper(private val context: Context) {

    fun map(error: Throwable?): Throwable = BaseDatabaseError(
        context.getString(
            when (error) {
                is NoAvailableFileSpaceError -> R.string.database_error_space
                is HttpDatabaseUpdateError -> R.string.database_error_server
                else -> R.string.database_error
            }
        ), error
    )
}
