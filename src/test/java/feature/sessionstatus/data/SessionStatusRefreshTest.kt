/*
 * Builds a session status store over an in-memory SQLCipher database holding one stored status. It
 * then switches the proxy session-status setting on and reads that status through
 * DefaultSessionStatusRepository.
 */
package feature.sessionstatus.data

import app.res2.ClassNameHelper
import app.sessionstatus.SessionStatusStore
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType
import com.pritelor.core.model.ProductCore
import com.selbero.azimov.model.CachePrefs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import net.sqlcipher.database.SQLiteDatabase
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import start.StartController

/**
 * With the proxy's session statuses on, a status read refreshes them first; a refresh that finds
 * no session source (the app's own component has none) keeps the stored statuses.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartController::class)
class SessionStatusRefreshTest {

    @Test
    fun aRefreshWithNoSessionSourceKeepsTheStatuses() {
        // The setting is written to the cached settings under the key that ClassNameHelper builds,
        // so the read below takes the refresh path.
        CachePrefs.getInstance().putBoolean(ClassNameHelper.cacheKey("CONFIG_proxy_uses_session_status"), true)
        val db = SQLiteDatabase.openDatabase(":memory:", "", null, SQLiteDatabase.OPEN_READWRITE or SQLiteDatabase.CREATE_IF_NECESSARY)
        db.rawExecSQL("CREATE TABLE SessionStatus( uid TEXT PRIMARY KEY, status TEXT  )")
        db.rawExecSQL("INSERT INTO SessionStatus VALUES ('1005', 'Full')")
        val session = ObjectIdentifier(ObjectType("session"), "1005")

        // The store hands back the same connection every time, which matters because an in-memory
        // database lives only in the connection that opened it. The Unconfined dispatcher starts
        // the refresh on the calling thread.
        val repository = DefaultSessionStatusRepository(ProductCore.getInstance(), SessionStatusStore { db },
            CoroutineScope(Dispatchers.Unconfined))
        assertEquals(listOf(session to "Full"), repository.getStatuses(listOf(session)).blockingFirst())
    }
}
