package app.sync

import app.schedule2.ScheduleDatabaseStartupUseCase.StartupRequest
import app.schedule2.ScheduleDatabaseStartupUseCase.StartupState
import app.wiring.AppComponent
import com.pritelor.core.model.CoreModel
import com.selbero.azimov.model.Event
import database.domain.DatabaseUpdateUseCase.UpdateRequest
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import start.StartController

/**
 * The app's content sync against the backend stand-in (StartController points the settings at it):
 * with no schedule database yet, the app's startup checks the stand-in for updates, downloads its
 * schedule database into the local store and opens it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartController::class)
class ContentSyncTest {

    @Test
    fun theScheduleComesDownIntoTheLocalDatabase() {
        val store = CoreModel.getInstance().getComponent(AppComponent::class.java).createDatabaseStore()
        val states = runBlocking { store.openDatabase(StartupRequest("az26")).toList() }
        assertEquals(states.toString(), StartupState.Ready, states.last())
        assertEquals("Opening keynote: Simple systems", Event(1001).name())

        // A forced update whose caller is cancelled once the worker has taken it leaves the worker
        // free: the next update request still runs.
        val updates = CoreModel.getInstance().getComponent(AppComponent::class.java).provideEventFlow()
        val next = runBlocking {
            delay(500)
            val forced = UpdateRequest("az26", forceCheck = true)
            launch(start = CoroutineStart.UNDISPATCHED) { updates.updateDatabase(forced).collect {} }.cancel()
            withTimeoutOrNull(10_000) { updates.updateDatabase(UpdateRequest("az26")).toList() }
        }
        assertNotNull(next)
    }
}
