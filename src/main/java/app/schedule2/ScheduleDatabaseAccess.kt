/*
 * Exposes a DatabaseManager as a DatabaseStateSource, passing its current database and its
 * database flow straight through.
 */
package app.schedule2

import app.database.data.Database
import app.database.data.DatabaseManager
import database.domain.DatabaseStateSource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class ScheduleDatabaseAccess(
    private val databaseManager: DatabaseManager
) : DatabaseStateSource {

    override fun getCurrentDatabase(): Database? = databaseManager.currentDatabase

    override fun observeDatabases(): Flow<Database?> = databaseManager.currentDatabaseFlow

    /**
     * Cold flow: removeAll runs only when the flow is collected, once per collection, and its
     * result is emitted.
     */
    override fun clear(): Flow<Boolean> = flow {
        val success = databaseManager.removeAll()
        emit(success)
    }

}
