/*
 * Configures a DatabaseManager over a "schedule" subfolder and keeps its current database in step
 * with the event code from app info. On start it creates the folder. For each distinct event code
 * it opens that code's database, makes it current, and cleans up the previous code.
 */
package app.schedule2

import app.database.data.Database
import app.database.data.DatabaseManager
import app.database.data.NoOpFileStore
import com.pritelor.core.model.AppInfoProvider
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.scan
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.asFlow

class ScheduleDatabaseManager(
    scope: CoroutineScope,
    appFolder: File,
    appInfoProvider: AppInfoProvider,
) : DatabaseManager(
    scope = scope,
    folder = File(appFolder, "schedule"),
    fileNamer = SqliteVersionFinder(),
    passwordStorage = NoOpFileStore,
    databaseFactory = SqlCipherDatabaseFactory(
        passwordStorage = NoOpFileStore,
    ),
) {

    init {
        scope.launch {
            folder.mkdirs()
            appInfoProvider.appInfoObservable.asFlow()
                .map { it.eventCode }
                .distinctUntilChanged()
                // Opens the database of the new event code, then cleans up the previous one
                .scan<String?, String?>(null) { old, new ->
                    if (new.isNullOrEmpty()) {
                        // An empty or missing event code leaves the manager with no current
                        // database.
                        setCurrentDatabase(null)
                    } else {
                        var database: Database? = null
                        try {
                            database = createDatabase(group = new)
                            setCurrentDatabase(database)
                        } catch (error: Throwable) {
                            // Failures are swallowed so later event codes are still handled; a
                            // database that was already created is closed.
                            database?.close()
                        }
                        cleanUp(group = new)
                    }
                    // Example: a switch from "A" to "B" opens B, cleans up B, then cleans up A.
                    // The scan starts with null, so the first code triggers no second cleanup.
                    if (!old.isNullOrEmpty()) {
                        cleanUp(group = old)
                    }
                    new
                }
                .collect()
        }
    }

}
