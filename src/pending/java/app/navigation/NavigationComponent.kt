package app.navigation

import app.account.SqlRoleStore
import android.content.Context
import app.beacon.BeaconComponent
import com.pritelor.core.model.CoreModel
import com.selbero.azimov.model.ModelBootstrap
import app.engagement.UserDatabaseManager
import es.a0_2
import es.r_2
import es.z_2
import events.EventBus
import extensions.defaultInstance
import extensions.getAppComponent2
import io.h_2
import menu.PageState
import menuview.MenuView
import app.modules.BaseComponent
import navigation2.NavMenuProvider
import app.navigation2.NavigationRepository
import net.sqlcipher.database.SQLiteDatabase
import sessionstate.SessionManager
import app.sync.AttendeeApi
import util.AppLog
import app.wiring.AppComponent

open class NavigationComponent : BaseComponent, ModelBootstrap.ModelListener {
    /**
     * Cleared and refilled by every loadData call, so only the latest load keeps a live
     * subscription.
     */
    private val disposables = `is`.a_2()

    open val sessionManager: SessionManager by lazy { SessionManager() }
    open val pageState: PageState by lazy { PageState() }

    private val subject: it.a_2<NavMenuProvider> = it.a_2.h1()

    /**
     * Touching this starts the first load; later reloads push into the same subject, so existing
     * subscribers keep receiving new providers.
     */
    open val stateObservable: r_2<NavMenuProvider> by lazy {
        loadData()
        subject
    }

    /**
     * Unregistering stops login, logout and model-reset events from reloading after the component
     * is destroyed.
     */
    override fun onDestroy() {
        EventBus.unregister(this)
        ModelBootstrap.removeListener(this)
    }

    /**
     * Any load still in flight is cancelled first, so a slower earlier load cannot emit after a
     * newer one.
     */
    protected fun loadData() {
        disposables.e()
        val loadingDisposable = z_2
            .e<NavMenuProvider> { loadState(it) }
            .t(ht.a_2.c())
            .r({ emitState(this, it) }, { logError(it) })
        disposables.c(loadingDisposable)
    }

    /**
     * A model reset, login or logout each rebuild the provider, because repository, role store and
     * attendee state all depend on them.
     */
    override fun onModelReset() {
        loadData()
    }

    @h_2
    fun onAttendeeLogin(event: AttendeeApi.LoginEvent) {
        loadData()
    }

    @h_2
    fun onAttendeeLogout(event: AttendeeApi.LogoutEvent) {
        loadData()
    }

    open fun createMenuView(context: Context): MenuView {
        return MenuView(context)
    }

    companion object {
        private fun loadState(emitter: a0_2<NavMenuProvider>) {
            val db = (getAppComponent2(defaultInstance(), AppComponent::class) as AppComponent)
                .createLocalSource().database()
            // The cast yields null when the database is missing or not SQLCipher, and the
            // repository then receives null.
            val database = db?.rawDatabase() as? SQLiteDatabase
            val userDb = UserDatabaseManager.getInstance().database

            val beacon = CoreModel.getInstance().getComponent(BeaconComponent::class.java).getBeaconController()

            val state = NavMenuProvider(
                NavigationRepository(database),
                SqlRoleStore(userDb),
                AttendeeApi.getInstance(),
                beacon
            )
            emitter.onSuccess(state)
        }

        private fun emitState(c: NavigationComponent, state: NavMenuProvider) {
            c.subject.onNext(state)
        }

        /**
         * Load failures are only logged, so subscribers keep the last emitted provider and see no
         * error.
         */
        private fun logError(e: Throwable) {
            AppLog.verbose("NavigationComponent", e.message)
        }
    }
}
