/*
 * Emits one Registration per row of a raw query to a flow collector, for use as a flow body.
 * Reading stops when the cursor is exhausted or the database closes, and SQL errors become
 * DataAccessException.
 */
package app.registration.data

import app.extensions.rawQuery2
import app.util.SqlQuery
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType
import kotlinx.coroutines.flow.FlowCollector
import net.sqlcipher.SQLException
import net.sqlcipher.database.SQLiteDatabase
import registration4.DataAccessException
import registration4.Registration
import registration4.RegistrationStatus

internal class CursorRegistrationFlow(
    private val database: SQLiteDatabase,
    private val query: SqlQuery
) : suspend (FlowCollector<Registration>) -> Unit {

    override suspend fun invoke(collector: FlowCollector<Registration>) {
        try {
            // use closes the cursor even when emit throws or the collecting coroutine is
            // cancelled.
            database.rawQuery2(query).use { cursor ->
                while (database.isOpen && cursor.moveToNext()) {
                    // this must match the order the columns you selected in the query
                    val id = cursor.getString(0)
                    val type = cursor.getString(1)
                    val registrationStatus = cursor.getString(2)
                    val objectType: ObjectType = ObjectType(type)
                    val objectId = ObjectIdentifier(objectType, id)
                    val status = try {
                        // A status text that names no RegistrationStatus constant, for example a
                        // misspelled value, falls back to CannotRegister.
                        enumValueOf<RegistrationStatus>(registrationStatus)
                    }catch (ex: IllegalArgumentException) {
                        RegistrationStatus.CannotRegister
                    }
                    val registration = Registration(objectId, status)
                    collector.emit(registration)
                }
            }
        } catch (e: SQLException) {
            // Only SQLException is wrapped; other exception types propagate unchanged.
            throw DataAccessException(cause = e)
        }
    }
}
