/*
 * Builds the navigation menu's NavMenuProvider in the background and publishes it through a
 * BehaviorSubject that stateObservable exposes. init registers with the event bus and the model
 * bootstrap, then reads stateObservable, and its lazy initializer starts the first load. After
 * that, login, logout and model reset each call loadData again. Each load builds the provider on
 * an io thread from the current and user databases, the attendee API and the beacon component,
 * then pushes it to the subject. onDestroy undoes both registrations and cancels any pending load.
 */
package app.navigation

import app.account.SqlRoleStore
import android.content.Context
import app.beacon.BeaconComponent
import com.pritelor.core.model.CoreModel
import com.selbero.azimov.model.ModelBootstrap
import app.engagement.UserDatabaseManager
import app.bus.EventBus
import app.drawer.DrawerMenuMapper
import app.extensions.defaultInstance
import app.extensions.getAppComponent2
import app.menu.MenuAdapter
import io.Subscribe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import menu.PageState
import navmenu.NavMenuTheme
import app.modules.BaseComponent
import navigation2.NavMenuProvider
import app.navigation2.NavigationRepository
import net.sqlcipher.database.SQLiteDatabase
import sessionstate.SessionManager
import app.sync.AttendeeApi
import app.util.AppLog
import app.wiring.AppComponent

open class NavigationComponent : BaseComponent, ModelBootstrap.ModelListener {
    private val disposables = CompositeDisposable()

    open val sessionManager: SessionManager by lazy { SessionManager() }
    open val pageState: PageState by lazy { PageState() }

    /**
     * A BehaviorSubject replays its latest value, so an observer that subscribes after a load
     * finished still receives the current menu.
     */
    private val subject: BehaviorSubject<NavMenuProvider> = BehaviorSubject.create()

    /**
     * loadData runs only on the first read. Later reads return the same subject without reloading,
     * and reloads come only from the event handlers.
     */
    open val stateObservable: Observable<NavMenuProvider> by lazy {
        loadData()
        subject
    }

    /**
     * Registering makes login, logout and model-reset events reload the menu.
     */
    override fun init() {
        EventBus.register(this)
        ModelBootstrap.addListener(this)
        // the first load starts with the component, so the launcher finds the menu loaded
        stateObservable
    }

    override fun onDestroy() {
        EventBus.unregister(this)
        ModelBootstrap.removeListener(this)
        disposables.clear()
    }

    protected fun loadData() {
        // Clearing first disposes a load still in flight, so a slower older load can never
        // overwrite the provider from a newer one.
        disposables.clear()
        val loadingDisposable = Single
            .create<NavMenuProvider> { loadState(it) }
            .subscribeOn(Schedulers.io())
            .subscribe({ emitState(this, it) }, { logError(it) })
        disposables.add(loadingDisposable)
    }

    override fun onModelReset() {
        loadData()
    }

    @Subscribe
    fun onAttendeeLogin(event: AttendeeApi.LoginEvent) {
        loadData()
    }

    @Subscribe
    fun onAttendeeLogout(event: AttendeeApi.LogoutEvent) {
        loadData()
    }

    open fun createMenuTheme(context: Context): NavMenuTheme {
        return NavMenuTheme(context)
    }

    private val drawerMenuMapper by lazy { DrawerMenuMapper() }

    /** Maps the provider's sections and items to the drawer's rows. */
    open fun getMenuMapper(): DrawerMenuMapper = drawerMenuMapper

    /** Creates the drawer's row holders, a feature's own where [pageState] has one for its path. */
    open fun createMenuAdapter(): MenuAdapter = MenuAdapter(pageState)

    companion object {
        private fun loadState(emitter: SingleEmitter<NavMenuProvider>) {
            val db = defaultInstance().getAppComponent2(AppComponent::class)
                .createLocalSource().getCurrentDatabase()
            // A missing database, or one that is not an SQLCipher database, reaches
            // NavigationRepository as null.
            val database = db?.nativeDatabase as? SQLiteDatabase
            val userDb = UserDatabaseManager.getInstance().database

            val beacon = CoreModel.getInstance().getComponent(BeaconComponent::class.java).delegateManager

            val state = NavMenuProvider(
                NavigationRepository(database),
                SqlRoleStore(userDb),
                AttendeeApi.getInstance(),
                beacon
            )
            emitter.onSuccess(state)
        }

        private fun emitState(component: NavigationComponent, state: NavMenuProvider) {
            // This runs on the io scheduler's thread, so subscribers receive the provider there
            // unless they observe on another scheduler.
            component.subject.onNext(state)
        }

        private fun logError(e: Throwable) {
            AppLog.verbose("NavigationComponent", e.message)
        }
    }
}
