/*
 * Updates the event's attendee database and relays progress as update states, skipping when there
 * is no event code or the permission check fails. The call's own update flow is merged with the
 * use case's shared state, then deduplicated. An upstream error becomes one error state. A
 * completed state that still leaves no openable database is turned into a not-found error.
 */
package app.database.attendee

import com.pritelor.core.model.AppInfoProvider
import app.database.data.DatabaseManager
import database.domain.DatabaseUpdateUseCase
import database.error.RequiredDatabaseNotFoundError
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge

class AttendeeDatabaseSyncUseCase(
    private val databaseManager: DatabaseManager,
    private val databaseUpdateUseCase: DatabaseUpdateUseCase,
    private val appInfoProvider: AppInfoProvider,
    private val hasAttendeeListPermission: () -> Boolean,
) {
    fun syncDatabase(): Flow<DatabaseUpdateUseCase.UpdateState> = flow {
        val db = appInfoProvider.appInfo.eventCode
        if (db == null || !hasAttendeeListPermission.invoke()) {
            emit(DatabaseUpdateUseCase.UpdateState(skipped = true))
        } else {
            // Set by the update flow's catch and read by the shared-state filter, so both lambdas
            // share it.
            var hasError = false
            val updateFlow = databaseUpdateUseCase
                .updateDatabase(DatabaseUpdateUseCase.UpdateRequest(group = db))
                .catch {
                    hasError = true
                }
            // Stop relaying the shared state once the update itself has failed
            val updateState = databaseUpdateUseCase.state
                .filterNotNull()
                .filter { !hasError }
            // Once the catch below emits its error state, the flow completes, so nothing further
            // is relayed.
            val flowToCollect = merge(updateFlow, updateState)
                .distinctUntilChanged()
                .catch { cause -> emit(DatabaseUpdateUseCase.UpdateState(error = cause)) }
                .map { updateState ->
                    if (updateState.isCompleted && databaseManager.open(db) == null) {
                        DatabaseUpdateUseCase.UpdateState(error = RequiredDatabaseNotFoundError())
                    } else {
                        updateState
                    }
                }
            emitAll(flowToCollect)
        }
    }
}
