/*
 * Connects application startup to database state. initialize creates the shortcut publisher on API
 * 25 and above, then starts two collectors on the injected scope. It runs schedule-database
 * cleanup and registers the locale-change use case for component callbacks. The schedule collector
 * refreshes launcher shortcuts on every emission and reinitializes ModelBootstrap. The attendee
 * collector posts a reset event on the main thread whenever a new non-null database appears.
 */
package app.wiring

import android.app.Application
import android.os.Build
import app.modules.ComponentInitializer
import app.sync.AttendeeApi
import app.util.SqliteDB
import com.pritelor.core.model.ApplicationShortcutDao
import com.pritelor.core.model.ShortcutPublisher
import com.selbero.azimov.Loader
import com.selbero.azimov.model.ModelBootstrap
import database.domain.DatabaseStateSource
import app.bus.EventBus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collect
import net.sqlcipher.database.SQLiteDatabase
import app.database.data.Database

/**
 * Runs event and attendee database resources against application lifecycle state.
 */
class AppLifecycleInitializer(
    private val application: Application,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
) : ComponentInitializer<AppComponent>() {
    private lateinit var appShortcutManager: ShortcutPublisher

    /**
     * Returns early below API 25, where appShortcutManager is never assigned and touching it would
     * throw; any Throwable is caught so a shortcut failure does not end the collecting coroutine.
     */
    private fun updateShortcuts(event: Database?) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) return
            val eventDatabase = event?.nativeDatabase
            // Clears all shortcuts when there is no database, it is not a SQLCipher database, or
            // its group is empty; otherwise it publishes from a DAO over that database.
            if (event == null || eventDatabase !is SQLiteDatabase || event.group.isEmpty()) {
                appShortcutManager.removeAllShortcuts()
            } else {
                appShortcutManager.publishShortcuts(ApplicationShortcutDao(SqliteDB(eventDatabase)))
            }
        } catch (e: Throwable) {
        }
    }

    private fun observeDataSources(eventFlow: DatabaseStateSource, syncFlow: DatabaseStateSource) {
        scope.launch {
            var lastEventStatus: Database? = null
            eventFlow.observeDatabases().collect { event ->
                updateShortcuts(event)
                if (event != null) {
                    // The first non-null emission compares against null, so it counts as an
                    // update; a later emission with equal group and version gives false.
                    val isUpdate = lastEventStatus?.group != event.group ||
                        lastEventStatus?.version != event.version
                    ModelBootstrap.init(application, isUpdate)
                }
                // Null is stored too, so a database that returns after a null emission is treated
                // as an update again.
                lastEventStatus = event
            }
        }

        scope.launch {
            var lastSyncStatus: Database? = null
            syncFlow.observeDatabases().collect { sync ->
                if (sync != null && sync != lastSyncStatus) {
                    withContext(Dispatchers.Main) {
                        EventBus.post(AttendeeApi.ResetEvent())
                    }
                }
                lastSyncStatus = sync
            }
        }
    }

    override fun initialize(component: AppComponent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            appShortcutManager = ShortcutPublisher(application, Loader.getMainActivityClass())
        }
        // The first argument wraps the schedule manager and the second wraps the attendee manager.
        observeDataSources(component.createLocalSource(), component.createLocalCache())
        component.createSyncManager().cleanUpDatabases()
        val loaderManager = component.createLoaderManager()
        // Registration requires the locale-change use case to implement ComponentCallbacks, so the
        // application delivers configuration changes to it.
        application.registerComponentCallbacks(loaderManager)
    }
}
