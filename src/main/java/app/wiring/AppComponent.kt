/*
 * Builds and wires the application-wide objects for one product, for both the schedule and
 * attendee databases. One OkHttp builder feeds two remote database services. Two database managers
 * live in the app files folder. Each manager is paired with its remote service in a
 * DatabaseUpdateUseCase. Lazy properties make those managers, services and update use cases single
 * instances per component. Most create methods return a new use case on every call, yet all of
 * them share the same lazy managers and update flows. The cache policy is open and is read when
 * each dependent object is first built.
 */
package app.wiring

import android.content.Context
import app.api.ApiEndpoint
import app.config.AppConfig
import app.crypto.store.PreferenceRegistry
import app.database.attendee.AttendeeDatabaseAccess
import app.database.attendee.AttendeeDatabaseManager
import app.database.attendee.AttendeeDatabaseSyncUseCase
import app.database.attendee.PreferencePasswordStorage
import app.database.data.DatabaseLegacyMigration
import app.database.data.DatabaseManager
import app.database.data.DatabaseService
import app.extensions.get
import app.http.auth.HttpClients
import app.modules.BaseComponent
import app.schedule2.ScheduleDatabaseAccess
import app.schedule2.ScheduleDatabaseAssetCopier
import app.schedule2.ScheduleDatabaseManager
import app.schedule2.ScheduleDatabaseStartupUseCase
import app.sync.AttendeeApi
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.ProductCore
import com.pritelor.core.model.StoreProvider
import com.pritelor.core.user.UserManager
import com.pritelor.database.attendee.AttendeeDatabaseService
import com.pritelor.database.schedule.ScheduleDatabaseService
import com.selbero.azimov.model.GlobalPreferences
import com.selbero.azimov.model.ModelBootstrap
import database.domain.CleanupConfig
import database.domain.DatabaseCleanupUseCase
import database.domain.DatabaseLocaleChangeUseCase
import database.domain.DatabaseStateSource
import database.domain.DatabaseUpdateUseCase
import java.io.File
import java.time.Duration
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Application-scoped components and services for a given product.
 */
open class AppComponent(
    private val context: Context,
    private val product: ProductCore,
) : BaseComponent {
    /**
     * The lazy value is the configured builder itself, with a one-minute connect timeout, not a
     * client; the schedule and attendee services each call build() on it, so they get separate
     * clients from the same settings.
     */
    private val httpClient by lazy {
        HttpClients.ClientBuilder()
            .withApiHeaders(product.get<AppInfoProvider>())
            .withAccessToken(product.get<UserManager>())
            .withHttpsRedirect()
            .withHttpCache(context)
            .createOkHttpBuilder()
            .connectTimeout(Duration.ofMinutes(1))
    }
    /**
     * The schedule manager gets its own SupervisorJob scope on the IO dispatcher, so one failed
     * child coroutine does not cancel the others.
     */
    private val localStore: DatabaseManager by lazy {
        ScheduleDatabaseManager(
            scope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
            appFolder = File(ModelBootstrap.getFilesFolder(context)),
            appInfoProvider = product.get(),
        )
    }
    /**
     * Uses the same files folder as the schedule manager, plus preference-backed password storage
     * that only this manager receives.
     */
    private val remoteStore: DatabaseManager by lazy {
        AttendeeDatabaseManager(
            scope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
            appFolder = File(ModelBootstrap.getFilesFolder(context)),
            appInfoProvider = product.get(),
            passwordStorage = PreferencePasswordStorage(context),
        )
    }
    /**
     * Both database services use the base URL from ApiEndpoint as it stands at first access.
     */
    private val scheduleDatabase: DatabaseService by lazy { ScheduleDatabaseService(ApiEndpoint.getBaseUrl(), httpClient.build()) }
    private val attendeeDatabase: DatabaseService by lazy { AttendeeDatabaseService(context, product.get<UserManager>(), ApiEndpoint.getBaseUrl(), httpClient.build()) }
    /**
     * Pairs the schedule manager with the schedule service; createCachePolicy() is evaluated once,
     * on first access, so an override is read only then.
     */
    private val eventFlow by lazy {
        DatabaseUpdateUseCase(
            scope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
            databaseManager = localStore,
            databaseService = scheduleDatabase,
            config = createCachePolicy(),
            now = System::currentTimeMillis,
        )
    }
    /**
     * Same pairing for the attendee manager and service, with its own scope and its own
     * cache-policy instance.
     */
    private val syncFlow by lazy {
        DatabaseUpdateUseCase(
            scope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
            databaseManager = remoteStore,
            databaseService = attendeeDatabase,
            config = createCachePolicy(),
            now = System::currentTimeMillis,
        )
    }

    /**
     * The legacy migration receives both managers, but in this class only createDatabaseStore uses
     * it.
     */
    private val syncManager by lazy {
        DatabaseLegacyMigration(
            context = context,
            secureStorage = product.get<PreferenceRegistry>(),
            appInfoProvider = product.get(),
            preferenceHelper = StoreProvider(),
            scheduleDatabaseManager = localStore,
            attendeeDatabaseManager = remoteStore,
        )
    }

    /**
     * Gives the asset copier the app's AssetManager and the schedule manager; a new copier is made
     * on each call.
     */
    private fun createAssetLoader(): ScheduleDatabaseAssetCopier = ScheduleDatabaseAssetCopier(context.assets, localStore)
    /**
     * Cleanup runs against the schedule manager only, in a fresh IO scope on each call.
     */
    fun createSyncManager(): DatabaseCleanupUseCase = DatabaseCleanupUseCase(
        scope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
        databaseManager = localStore,
        appInfoProvider = product.get(),
        config = createCachePolicy(),
        now = System::currentTimeMillis,
    )
    /**
     * Shares the lazily built schedule update use case rather than creating a new one.
     */
    fun createLoaderManager(): DatabaseLocaleChangeUseCase = DatabaseLocaleChangeUseCase(
        scope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
        globalPref = GlobalPreferences.getInstance(),
        databaseManager = localStore,
        databaseUpdateUseCase = provideEventFlow(),
    )
    /**
     * Startup combines the schedule manager, the migration, a new asset copier and the shared
     * schedule update use case.
     */
    fun createDatabaseStore(): ScheduleDatabaseStartupUseCase = ScheduleDatabaseStartupUseCase(
        databaseManager = localStore,
        migration = syncManager,
        databaseAssetUseCase = createAssetLoader(),
        databaseUpdateUseCase = provideEventFlow(),
    )
    open fun createUpgradeStrings() = UpgradeStrings()
    fun createLocalCache(): DatabaseStateSource = AttendeeDatabaseAccess(remoteStore)
    /**
     * A new anonymous policy is made on each call, and periodMillis reads AppConfig on every
     * access; for example, 300 seconds gives 300000 ms, and retention is fixed at 7 days.
     */
    open fun createCachePolicy(): CleanupConfig = object : CleanupConfig {
        override val retention: Duration
            get() = Duration.ofDays(7)
        override val periodMillis: Long
            get() = TimeUnit.SECONDS.toMillis(AppConfig.getDatabaseCheckMinDelaySeconds().toLong())
    }
    /**
     * Returns the same lazy instance on every call, so callers share one schedule update flow.
     */
    fun provideEventFlow(): DatabaseUpdateUseCase = eventFlow
    fun createLocalSource(): DatabaseStateSource = ScheduleDatabaseAccess(localStore)
    /**
     * The permission lambda defers the AttendeeApi lookup until the use case invokes it, instead
     * of fixing the value at construction.
     */
    fun createSyncStore() = AttendeeDatabaseSyncUseCase(
        databaseManager = remoteStore,
        databaseUpdateUseCase = syncFlow,
        appInfoProvider = product.get(),
        hasAttendeeListPermission = { AttendeeApi.getInstance().isAttendeeListEnabled },
    )
    fun provideSyncFlow(): DatabaseUpdateUseCase = syncFlow
}
