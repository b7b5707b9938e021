/*
 * Opens a group's database and reports each step as a flow of StartupState values, starting with
 * Idle. If the database does not open, it runs the legacy migration and tries again. It then
 * copies a bundled asset, and only if the database still won't open does it download through
 * DatabaseUpdateUseCase. Every stage emits into the same collector, so copy and download progress
 * arrive as Downloading states in one stream. Copy and download failures become Error states
 * instead of being thrown.
 */
package app.schedule2

import app.database.data.DatabaseLegacyMigration
import app.database.data.DatabaseManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import app.schedule2.ScheduleDatabaseStartupUseCase.StartupState.Downloading
import app.schedule2.ScheduleDatabaseStartupUseCase.StartupState.Error
import app.schedule2.ScheduleDatabaseStartupUseCase.StartupState.Idle
import app.schedule2.ScheduleDatabaseStartupUseCase.StartupState.Outdated
import app.schedule2.ScheduleDatabaseStartupUseCase.StartupState.Ready
import app.schedule2.ScheduleDatabaseStartupUseCase.StartupState.Updating
import app.progress.CopyStatus
import database.domain.DatabaseUpdateUseCase
import database.domain.DatabaseUpdateUseCase.UpdateRequest

class ScheduleDatabaseStartupUseCase(
    internal val databaseManager: DatabaseManager,
    private val migration: DatabaseLegacyMigration,
    private val databaseAssetUseCase: ScheduleDatabaseAssetCopier,
    private val databaseUpdateUseCase: DatabaseUpdateUseCase,
) {

    /**
     * An opened database whose group matches the request gives Updating, and one with another
     * group gives Outdated. The flow is cold, so each collection opens the database again.
     */
    fun openDatabase(
        request: StartupRequest,
    ): Flow<StartupState> = flow {
        emit(Idle)
        val database = databaseManager.open(request.group)
        when {
            // Only the null case goes on to migration, asset copy and download.
            database == null -> loadDatabase(collector = this, request = request)
            database.group == request.group -> emit(Updating)
            else -> emit(Outdated)
        }
    }

    /**
     * Each update result maps to one state. RemoteFlowCollector routes these states through a
     * RemoteStatusFilterCollector before they reach the caller. catch turns an upstream failure
     * into a final Error.
     */
    private suspend fun remote(
        collector: FlowCollector<StartupState>,
        group: String,
    ) {
        //download
        databaseUpdateUseCase.updateDatabase(
            request = UpdateRequest(group, true)
        ).map { result ->
            when {
                // The checks run in order, so a result that has an error and downloading true
                // still becomes Error; a result matching no check becomes Idle.
                result.error != null -> Error(result.error)
                result.downloading -> Downloading(result.progress)
                result.isCompleted -> Ready
                result.skipped -> Updating
                else -> Idle
            }
        }.also { data ->
            collector.emitAll(
                RemoteFlowCollector(data, this, group)
                    .catch(RemoteErrorHandler())
            )
        }
    }

    /**
     * emitAll suspends until the copy flow ends, so the open check runs after copying. An
     * exception from open counts as false, which sends loadDatabase on to the download.
     */
    private suspend fun loadAssetDatabase(
        collector: FlowCollector<StartupState>,
        group: String,
    ):Boolean {
        //asset load
        databaseAssetUseCase.copyAsset(group)
            .map<CopyStatus, StartupState> { copy ->
                Downloading(progress = copy)
            }
            .catch { error ->
                emit(Error(reason = error))
            }
            .also { data ->
                collector.emitAll(data)
            }

        //check whether the database opens after the copy
        return runCatching { databaseManager.open(group) != null }.getOrDefault(false)
    }

    /**
     * The migration runs before any open in this path. Afterwards the open results decide the
     * outcome: Ready with no copy, Ready after a successful asset copy, or a remote download.
     */
    private suspend fun loadDatabase(
        collector: FlowCollector<StartupState>,
        request: StartupRequest,
    ) {
        migration.run()

        if (databaseManager.open(request.group) != null) {
            collector.emit(Ready)//база подходит, дальше могут работать в бизнес логике
            return
        }
        //нужно загрузить базу с ассета
        if (loadAssetDatabase(collector = collector, group = request.group)) return collector.emit(Ready)
        //смогли загрузить базу, можно работать

        //не удалось загрузить базу с ассета
        remote(collector = collector, group = request.group)
    }

    /**
     * Each collect subscribes to the source with a new RemoteStatusFilterCollector, built from the
     * caller's collector, the use case and the group key.
     */
    class RemoteFlowCollector(
        private val source: Flow<StartupState>,
        private val useCase: ScheduleDatabaseStartupUseCase,
        private val key: String
    ) : Flow<StartupState> {
        override suspend fun collect(collector: FlowCollector<StartupState>) {
            source.collect(
                RemoteStatusFilterCollector(collector, useCase, key)
            )
        }
    }

    // Turns a failure of the remote flow into an error state for the collector.
    private class RemoteErrorHandler : suspend (FlowCollector<StartupState>, Throwable) -> Unit {
        /**
         * Emitting instead of rethrowing lets the outer flow complete normally after the Error
         * state.
         */
        override suspend fun invoke(collector: FlowCollector<StartupState>, error: Throwable) {
            collector.emit(StartupState.Error(error))
        }
    }

    data class StartupRequest(
        val group: String,
    ) {
        override fun toString(): String = "Request(group=$group)"
    }

    /**
     * The object states print as their simple class name. Downloading and Error are data classes,
     * so they generate their own toString over this open override.
     */
    sealed class StartupState {
        override fun toString(): String = this::class.simpleName ?: super.toString()

        object Idle : StartupState()
        /**
         * Used for both asset copy progress and remote download progress.
         */
        data class Downloading(val progress: CopyStatus) : StartupState()
        object Ready : StartupState()
        data class Error(val reason: Throwable) : StartupState()
        object Outdated : StartupState()
        object Updating : StartupState()
    }
}
