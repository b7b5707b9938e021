/*
 * Exposes the current database as a flow and a snapshot, plus a clear operation.
 */
package database.domain

import app.database.data.Database
import kotlinx.coroutines.flow.Flow

interface DatabaseStateSource {
    fun observeDatabases(): Flow<Database?>
    fun getCurrentDatabase(): Database?
    fun clear(): Flow<Boolean>
}
