/*
 * Adapts the manager's current attendee database to DatabaseStateSource, passing observation and
 * lookup straight through.
 */
package app.database.attendee

import app.database.data.Database
import app.database.data.DatabaseManager
import database.domain.DatabaseStateSource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class AttendeeDatabaseAccess(
  private val databaseManager: DatabaseManager
) : DatabaseStateSource {

  override fun observeDatabases(): Flow<Database?> {
    return databaseManager.currentDatabaseFlow
  }

  override fun getCurrentDatabase(): Database? {
    return databaseManager.currentDatabase
  }

  /**
   * Cold flow: removeAll runs only when the flow is collected, and again on each collection.
   */
  override fun clear(): Flow<Boolean> = flow {
    emit(databaseManager.removeAll())
  }

}
