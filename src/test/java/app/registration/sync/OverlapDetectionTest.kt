/*
 * Checks conflict detection between session registrations using two in-memory encrypted databases,
 * one with the schedule's session times and one with the user's registrations. The repository
 * reads both through a data source built from single-value observables. The overlap checker gets
 * the registration map for the session being considered from that repository. The registration
 * service returns its input or empty lists, so every answer comes from the local tables.
 */
package app.registration.sync

import app.registration.data.UserDataRegistrationSource
import app.registration3.RegistrationSemantics
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType
import com.pritelor.registration.feature.data.local.RegistrationTable
import feature.registration.RegistrationStrings
import io.reactivex.Observable
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.runBlocking
import net.sqlcipher.database.SQLiteDatabase
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import registration4.ConflictingRegistrations
import registration4.Registration
import registration4.RegistrationRepository as RegistrationService
import registration4.RegistrationStatus

/**
 * Sessions conflict when each starts before the other ends: a workshop inside a registered one
 * does, a talk that starts as the registered one ends doesn't.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class OverlapDetectionTest {

    /**
     * Each call opens a new in-memory database, creating it if needed, and runs the given
     * statements in order, so each database holds only the tables and rows passed in.
     */
    private fun database(vararg sql: String) = SQLiteDatabase.openDatabase(":memory:", "", null, SQLiteDatabase.OPEN_READWRITE or SQLiteDatabase.CREATE_IF_NECESSARY).apply { sql.forEach { rawExecSQL(it) } }

    private fun session(serial: String) = ObjectIdentifier(ObjectType("session"), serial)

    @Test
    fun onlySessionsThatOverlapConflict() {
        // The rows set up the edge cases. Workshop 1002 runs 09:30–11:00, 1005 runs 10:00–11:00
        // and so lies inside it, and 1003 starts at 11:00, exactly when 1002 ends.
        val schedule = database("CREATE TABLE event (serial TEXT, name TEXT, time_start TEXT, time_stop TEXT, registration_requirement TEXT)",
            "INSERT INTO event VALUES ('1002', 'Workshop', '2026-09-15 09:30:00', '2026-09-15 11:00:00', '1')",
            "INSERT INTO event VALUES ('1005', 'Inside it', '2026-09-15 10:00:00', '2026-09-15 11:00:00', '1')",
            "INSERT INTO event VALUES ('1003', 'Right after', '2026-09-15 11:00:00', '2026-09-15 12:15:00', '1')")
        // Only 1002 is registered, so it is the one registration any conflict can be found
        // against.
        val user = database(RegistrationTable.createSql(), "INSERT INTO registration VALUES ('1002', 'session', 'Registered')")
        val service = object : RegistrationService {
            override val features = emptySet<RegistrationService.Feature>()
            override suspend fun register(registration: Registration) = registration
            override suspend fun getRegistrations() = emptyList<Registration>()
            override suspend fun resolveConflicts(conflictSet: ConflictingRegistrations) = emptyList<Registration>()
        }
        val repository = RegistrationRepository(service, UserDataRegistrationSource(Observable.just(user), Observable.just(schedule)), GlobalScope)
        val checker = RegistrationOverlapChecker(repository, object : RegistrationSemantics {}, RegistrationStrings())

        // Builds a not-registered request for the serial and gives the checker the map the
        // repository loads for that serial and all known session ids. Everything runs inside
        // runBlocking, so the result is ready before it is compared.
        fun conflicts(serial: String) = runBlocking {
            checker.findConflictingRegistrations(Registration(session(serial), RegistrationStatus.NotRegistered),
                repository.loadRegistrationMap(serial, repository.loadSessionIds()))
        }

        // 1005 starts at 10:00, before 1002 ends at 11:00, and 1002 starts at 09:30, before 1005
        // ends, so both conditions hold and 1002 comes back with its Registered status.
        assertEquals(listOf(Registration(session("1002"), RegistrationStatus.Registered)), conflicts("1005"))
        // 1003 starts at 11:00, which is not before 1002's end at 11:00, so sessions that only
        // touch do not conflict.
        assertEquals(emptyList<Registration>(), conflicts("1003"))

        // this schedule has no session type tables: registering for the talk still saves it
        val talk = Registration(session("1003"), RegistrationStatus.Registered)
        assertEquals(talk, runBlocking { repository.saveRegistration(talk) })
        // After the save, both the earlier 1002 and the new 1003 are listed; sorting removes any
        // dependence on the order the database returns them in.
        assertEquals(listOf("1002", "1003"), runBlocking { repository.loadSessionIds() }.sorted())
    }
}
