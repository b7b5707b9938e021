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
import kotlinx.coroutines.h2_2
import kotlinx.coroutines.i1_2
import kotlinx.coroutines.t0_2
import net.sqlcipher.database.SQLiteDatabase
import schedule.model.SessionSource

/**
 * Wires the session status store, repository, updater and loader for a product.
 */
class SessionComponentImpl(product: ProductCore) : SessionComponent, LifecycleHooks {

    override val sessionState: SessionSource? = null

    /**
     * The database is resolved lazily inside the store; it is null when the local source has no
     * database or it is not an SQLiteDatabase.
     */
    private val databaseProvider: SessionStatusLocalSource =
        SessionStatusStore {
            product.getAppComponent<AppComponent>().createLocalSource().getDatabase()?.getUnderlyingDatabase() as? SQLiteDatabase
        }

    private val sessionRepository: SessionStatusRepository = with(product) {
        // The repository gets its own coroutine scope built from a dispatcher and a job with no
        // parent.
        DefaultSessionStatusRepository(product, databaseProvider,
            t0_2.a(i1_2.b() + h2_2.b(null)))
    }

    private val statusUpdater = SessionStatusUpdater(sessionRepository)

    override val sessionEvents: SessionLoader = SessionStatusAdapter(sessionRepository, SessionStatusConfig())

    /**
     * Refreshes session status before the base start hook runs.
     */
    override fun onStart() {
        statusUpdater.updateSessionStatus()
        super.onStart()
    }
}
