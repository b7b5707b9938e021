/*
 * Forwards each startup state to the wrapped collector unchanged, except Ready, which is
 * re-checked by opening the group's database and passed on as Outdated when that open returns
 * null.
 */
package app.schedule2

import kotlinx.coroutines.flow.FlowCollector
import app.schedule2.ScheduleDatabaseStartupUseCase.StartupState
import app.schedule2.ScheduleDatabaseStartupUseCase.StartupState.Outdated
import app.schedule2.ScheduleDatabaseStartupUseCase.StartupState.Ready

class RemoteStatusFilterCollector(
    private val collector: FlowCollector<StartupState>,
    private val useCase: ScheduleDatabaseStartupUseCase,
    private val group: String,
) : FlowCollector<StartupState> {
    /**
     * Each Ready value triggers its own open call; the check is not cached between emissions.
     */
    override suspend fun emit(value: StartupState) {
        collector.emit(
            when (value) {
                // a finished download that still can't be opened for the group is outdated
                Ready -> if (useCase.databaseManager.open(group) == null) Outdated else value
                else -> value
            }
        )
    }
}
