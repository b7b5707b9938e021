/*
 * Starts a background job that asks the database manager to delete groups under the app's event
 * code prefix that are older than a computed cutoff time.
 */
package database.domain

import app.database.data.DatabaseManager
import com.pritelor.core.model.AppInfoProvider
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class DatabaseCleanupUseCase(
    private val scope: CoroutineScope,
    private val databaseManager: DatabaseManager,
    private val appInfoProvider: AppInfoProvider,
    private val config: CleanupConfig,
    private val now: () -> Long
) {
    /**
     * Cleans up databases that are older than the given duration
     */
    fun cleanUpDatabases(duration: Duration = config.retention) {
        scope.launch {
            val prefix = appInfoProvider.appInfo.eventCode
            // The cutoff is the injected clock minus the duration; for example, a clock of 100000
            // ms and a duration of 60000 ms gives 40000.
            val deleteBefore = now() - duration.toMillis()
            // A null event code ends the coroutine without touching any database.
            databaseManager.cleanUpGroups(prefix ?: return@launch, deleteBefore)
        }
    }

}
