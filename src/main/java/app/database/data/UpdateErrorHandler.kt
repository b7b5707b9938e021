package app.database.data

import app.util.AppLog
import app.progress.CopyStatus
import kotlinx.coroutines.flow.FlowCollector

/**
 * Logs the error an update completed with and rethrows it. Does nothing when the update completed normally.
 */
internal class UpdateErrorHandler : suspend (FlowCollector<CopyStatus>, Throwable?) -> Unit {

    override suspend fun invoke(collector: FlowCollector<CopyStatus>, cause: Throwable?) {
        if (cause != null) {
            AppLog.error("DatabaseManager", "Error during update: ${cause.message}")
            // Rethrowing keeps the failure visible to the flow's collector. Logging alone would
            // let a failed update look like a normal completion.
            throw cause
        }
    }
}
