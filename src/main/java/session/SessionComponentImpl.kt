/*
 * Wires the session status feature so that the updater and the loader adapter share one
 * repository, which is backed by the app database and an IO coroutine scope. Starting the
 * lifecycle refreshes statuses before the default onStart runs.
 */
package session

import app.extensions.getAppComponent
import app.sessionstatus.SessionStatusStore
import app.sessions.SessionLoader
import app.ui.details.LifecycleHooks
import app.wiring.AppComponent
import com.pritelor.core.model.ProductCore
import feature.sessionstatus.data.DefaultSessionStatusRepository
import feature.sessionstatus.data.SessionStatusAdapter
import feature.sessionstatus.data.SessionStatusLocalSource
import feature.sessionstatus.data.SessionStatusRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import net.sqlcipher.database.SQLiteDatabase
import schedule.model.SessionSource

class SessionComponentImpl(product: ProductCore) : SessionComponent, LifecycleHooks {

    override val sessionState: SessionSource? = null

    /**
     * The lambda reads the current app database on each call and yields null when there is none or
     * it is not an SQLCipher database.
     */
    private val databaseProvider: SessionStatusLocalSource =
        SessionStatusStore {
            product.getAppComponent<AppComponent>().createLocalSource().getCurrentDatabase()?.nativeDatabase as? SQLiteDatabase
        }

    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the others in the scope.
     */
    private val sessionRepository: SessionStatusRepository = with(product) {
        DefaultSessionStatusRepository(product, databaseProvider,
            CoroutineScope(Dispatchers.IO + SupervisorJob(null)))
    }

    private val statusUpdater = SessionStatusUpdater(sessionRepository)

    override val sessionEvents: SessionLoader = SessionStatusAdapter(sessionRepository, SessionStatusConfig())

    override fun onStart() {
        statusUpdater.updateSessionStatus()
        super.onStart()
    }

    override fun onDestroy() = super<LifecycleHooks>.onDestroy()
}
