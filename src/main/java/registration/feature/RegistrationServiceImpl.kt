/*
 * Owns the registration data stack. A service provider must be set exactly once through
 * setRegistrationServiceProvider before registrationService, the repository or anything built on
 * them is read. The repository and the push-tag listener are created lazily and then cached. The
 * use case, overlap checker, config and strings provider are built fresh by open factory methods
 * that subclasses can override. The database sources are Rx streams observed on the IO scheduler
 * and shared among subscribers.
 */
package registration.feature

import android.content.Context
import app.engagement.UserDatabaseManager
import app.extensions.defaultInstance
import app.extensions.getAppComponent2
import app.modules.BaseComponent
import app.push3.PushModule
import app.registration.data.ContentRepository
import app.registration.data.UserDataRegistrationSource
import app.registration.data.DatabaseObservable
import event.UserDatabaseSource
import app.registration.push.PushTagRegistrationListener
import registration4.RegistrationRepository as RegistrationService
import app.registration.sync.RegistrationOverlapChecker
import app.registration.sync.RegistrationRepository
import app.registration2.RegistrationModule as RegistrationActionHandler
import app.registration3.RegistrationSemantics
import app.sync.AttendeeApi
import com.pritelor.registration.feature.data.local.RegistrationTable
import feature.registration.RegistrationStrings
import io.reactivex.schedulers.Schedulers
import feature.registration.RegistrationStringsProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import net.sqlcipher.database.SQLiteDatabase
import registration3.RegistrationUseCase

internal open class RegistrationServiceImpl(
    private val context: Context
) : BaseComponent {
    override fun onDestroy() {

    }

    /**
     * lateinit; both the getter and the setter check it with isInitialized.
     */
    private lateinit var registrationServiceProvider: () -> RegistrationService

    /**
     * The [RegistrationService] returned by the provider set through
     * [setRegistrationServiceProvider].
     */
    open val registrationService: RegistrationService
        get() {
            // Reading the service before the provider is set throws IllegalArgumentException from
            // require.
            require(::registrationServiceProvider.isInitialized) {
                "A RegistrationService provider has not been setup!"
            }
            // The provider is invoked on every read, so it decides whether the same service
            // instance comes back each time.
            return this.registrationServiceProvider.invoke()
        }


    /**
     * The provider is invoked once here, on first use. That service and a scope on
     * Dispatchers.Default are then kept for the repository's lifetime. Because the scope uses a
     * SupervisorJob, one failed child does not cancel the others.
     */
    private val registrationRepository = lazy {
        RegistrationRepository(
            registrationService,
            createDatabaseSources(),
            CoroutineScope(Dispatchers.Default + SupervisorJob())
        )
    }

    private val defaultRepository: RegistrationRepository
        get() {
            return registrationRepository.value
        }

    /**
     * Overridable. The push listener is built from the private defaultRepository, so overriding
     * this does not change the listener's repository.
     */
    open val repository: RegistrationRepository
        get() = defaultRepository

    /**
     * Creates the handler that is registered with the action registry.
     */
    open fun createFeatureHandler() = RegistrationActionHandler(context, this)


    /**
     * Creates the [RegistrationUseCase] built on the repository.
     */
    open fun createRegistrationUseCase() = RegistrationUseCase(
        repository,
        { AttendeeApi.getInstance().hasSyncToken() },
        createOverlapChecker(),
        createConfig(),
        createStringsProvider()
    )

    /**
     * Gets the listener for push tags, or null when no push service is available.
     */
    val syncCoordinator: PushTagRegistrationListener?
        get() = this.registrationDetails.value

    /**
     * Evaluated on the first read of syncCoordinator. If PushModule has no optional service, the
     * cached result is null and the lookup is not retried.
     */
    private val registrationDetails = lazy {
        val pushService = defaultInstance().getAppComponent2(PushModule::class).optionalService
        pushService?.let {
            PushTagRegistrationListener(
                defaultRepository,
                it
            )
        }
    }

    /**
     * Creates the [RegistrationSemantics] that drive the behavior of the
     * registration system.
     */
    open fun createConfig(): RegistrationSemantics = DefaultRegistrationConfig()

    /**
     * Creates the [RegistrationOverlapChecker] used by the registration use case.
     */
    open fun createOverlapChecker() = RegistrationOverlapChecker(
        repository,
        createConfig(),
        createStringsProvider()
    )

    /**
     * createRegistrationUseCase and createOverlapChecker each call this, so each gets its own
     * RegistrationStrings instance.
     */
    open fun createStringsProvider(): RegistrationStringsProvider {
        return RegistrationStrings()
    }

    /**
     * Creates the [ContentRepository] passed to the registration repository.
     */
    open fun createDatabaseSources(): ContentRepository {
        // observeOn moves work onto the IO scheduler before map opens the database for each
        // emitted manager. replay(1).refCount() shares one upstream subscription and gives late
        // subscribers the latest database.
        val userBasedSource = UserDatabaseSource()
            .observeOn(Schedulers.io())
            .map(::openDatabase)
            .replay(1)
            .refCount()

        val scheduleSource = DatabaseObservable()
            .observeOn(Schedulers.io())
            .replay(1)
            .refCount()

        return UserDataRegistrationSource(userBasedSource, scheduleSource)
    }


    /**
     * Makes sure the registration table exists before the database is handed out, so consumers can
     * query it straight away.
     */
    private fun openDatabase(manager: UserDatabaseManager): SQLiteDatabase {
        manager.ensureTable(RegistrationTable)
        return manager.database
    }

    /**
     * Sets the provider of the [RegistrationService]. It may only be set once.
     */
    fun setRegistrationServiceProvider(serviceProvider: () -> RegistrationService) {
        // A second call throws IllegalArgumentException, so the provider stays fixed once it is
        // set.
        require(!::registrationServiceProvider.isInitialized) {
            "RegistrationService provider has already been set!"
        }
        this.registrationServiceProvider = serviceProvider
    }

    /**
     * A default implementation of the semantics.
     */
    private class DefaultRegistrationConfig : RegistrationSemantics
}
