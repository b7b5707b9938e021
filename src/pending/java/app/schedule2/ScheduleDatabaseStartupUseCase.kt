package app.schedule2

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ScheduleDatabaseStartupUseCase {

    /**
     * Wraps the source flow so each emitted state passes through a RemoteStatusFilterCollector
     * tied to this use case and key.
     */
    class RemoteFlowCollector(
        private val source: Flow<StartupState>,
        private val useCase: ScheduleDatabaseStartupUseCase,
        private val key: String
    ) : Flow<StartupState> {
        override suspend fun collect(collector: FlowCollector<StartupState>) {
            // Collection is lazy: the source is only collected when this flow is collected, once
            // per collector.
            source.collect(
                RemoteStatusFilterCollector(collector, useCase, key)
            )
        }
    }

    // Turns a failure of the remote flow into an error state for the collector.
    private class RemoteErrorHandler : suspend (FlowCollector<StartupState>, Throwable) -> Unit {
        /**
         * The error is emitted as a state, so the collector sees a failure instead of a thrown
         * exception.
         */
        override suspend fun invoke(collector: FlowCollector<StartupState>, error: Throwable) {
            collector.emit(StartupState.Error(error))
        }
    }

}
