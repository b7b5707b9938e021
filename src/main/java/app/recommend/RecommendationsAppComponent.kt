/*
 * Builds the recommendation use cases on top of one shared matches repository. Two
 * BehaviorSubjects hold its live inputs, the current preferences and the opened user database.
 * init posts event-bus registration to the UI thread, opens the database on io and seeds default
 * preferences. Login and logout re-seed preferences and reopen the database, and a sync-started
 * event launches a recommendation sync. Because BehaviorSubjects replay their latest value,
 * consumers built before the database is ready still receive it once it is emitted.
 */
package app.recommend

import android.annotation.SuppressLint
import app.bus.EventBus
import app.engagement.UserDatabaseManager
import app.sync.AttendeeApi as AppEvents
import app.ui.details.PreferenceStore
import app.recommendation2.DefaultApiRegistry
import app.recommendation.store.RecommendationRepository
import recommendation.data.RecommendationSource
import recommendation.data.RecommendationRepository as MatchesRepositoryImpl
import app.recommendation.store.RecommendationStore
import recommendations.ApiFeedbackSender
import recommendations.ConfiguredRecommendationsUseCase
import recommendations.RecommendationFeedbackSender
import recommendations.FilteredRecommendationsProvider
import recommendations.FilteredRecommendationsUseCase
import recommendations.HideRecommendationsUseCaseImpl
import recommendations.LoginSyncUseCase
import recommendations.LoginSyncUseCaseImpl
import recommendations.RecommendationHider
import recommendations.RecommendationTransformer
import recommendations.RecommendationsUseCase
import app.interests.legacy.DatabaseObservable as ScheduleDatabaseSource
import app.util.AppLog
import app.util.AppUtil
import com.pritelor.core.model.CoreModel
import com.pritelor.library.feature.recommendations.app.data.local.RecommendationTable
import com.selbero.azimov.model.PreferencesStore
import io.Subscribe
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import net.sqlcipher.database.SQLiteDatabase
import java.util.Calendar

open class RecommendationsAppComponent(
    private val product: CoreModel
) : RecommendationsComponent {

    private val preferenceSubject: BehaviorSubject<PreferenceStore> = BehaviorSubject.create<PreferenceStore>()
    private val databaseSubject: BehaviorSubject<SQLiteDatabase> = BehaviorSubject.create<SQLiteDatabase>()

    override val apiRegistry: DefaultApiRegistry = DefaultApiRegistry()

    /**
     * replay(1).refCount() shares one subscription to the schedule database source among all
     * subscribers and hands late subscribers the latest value. It drops the upstream once the last
     * subscriber leaves; results are observed on io.
     */
    open val scheduleRepository: RecommendationRepository by lazy {
        val scheduleSource = ScheduleDatabaseSource().observeOn(Schedulers.io()).replay(1).refCount()

        RecommendationStore(
            databaseSubject,
            scheduleSource
        )
    }

    /**
     * Created once on first access and shared by the sync, hide and calculator use cases, so they
     * all read the same repository and subjects.
     */
    override val matchesRepository: RecommendationSource by lazy {
        MatchesRepositoryImpl(
            apiRegistry,
            scheduleRepository,
            preferenceSubject
        )
    }

    /**
     * Bus registration is posted to the UI thread and the database opens asynchronously, so only
     * the preference emission is certain to have happened when init returns.
     */
    override fun init() {
        AppUtil.runOnUiThread { registerBus() }
        refreshUserDatabase()

        preferenceSubject.onNext(PreferencesStore.getDefaultPreferences())
    }

    override fun createRecommendationsController(): FilteredRecommendationsProvider {
        val useCase = createRecommendationCalculator()
        val config = createRecommendationsConfig()
        // Each controller gets a fresh Calendar captured at creation. createRecommendationsConfig
        // returns a new config whose values are re-read on every access.
        val calendar = Calendar.getInstance()
        val restrictionValidator = product.createProvider()

        return FilteredRecommendationsUseCase(
            useCase,
            config,
            preferenceSubject,
            calendar,
            restrictionValidator
        )
    }

    override fun createMatchSchedule(): LoginSyncUseCase {
        return LoginSyncUseCaseImpl(createRecommendationsConfig(), matchesRepository)
    }

    override fun createUserStore(): RecommendationFeedbackSender {
        return ApiFeedbackSender(apiRegistry)
    }

    override fun createMatchesFilter(): RecommendationHider {
        return HideRecommendationsUseCaseImpl(matchesRepository, RecommendationTransformer())
    }

    override fun createRecommendationsConfig(): ScheduleRecommendConfig {
        return RecommendationsConfig()
    }

    @Subscribe
    fun onLogin(login: AppEvents.LoginEvent) {
        preferenceSubject.onNext(PreferencesStore.getDefaultPreferences())
        refreshUserDatabase()
    }

    @Subscribe
    fun onLogout(logout: AppEvents.LogoutEvent) {
        preferenceSubject.onNext(PreferencesStore.getDefaultPreferences())
        refreshUserDatabase()
    }

    /**
     * Every sync-started event creates a new helper and starts a new, independent sync.
     */
    @Subscribe
    fun onSyncAllData(syncAllData: AppEvents.SyncStartedEvent) {
        RecommendationSyncHelper().syncRecommendations()
    }

    @SuppressLint("CheckResult")
    private fun refreshUserDatabase() {
        // The table is ensured before the database is emitted, so databaseSubject never receives a
        // database without it. A failure is only logged, and the subject keeps whatever value it
        // held, or none.
        Single.create(::createDatabase)
            .subscribeOn(Schedulers.io())
            .subscribe(::onDatabaseReady) { e: Throwable ->
                logDatabaseError(
                    e
                )
            }
    }

    private fun createDatabase(source: SingleEmitter<SQLiteDatabase>) {
        val instance = UserDatabaseManager.getInstance()
        instance.ensureTable(RecommendationTable)
        source.onSuccess(instance.database)
    }

    private fun onDatabaseReady(database: SQLiteDatabase) {
        databaseSubject.onNext(database)
    }

    private fun logDatabaseError(e: Throwable) {
        AppLog.verbose(
            "DefaultRecommendationsAppComponent",
            "newUserDatabase: " + e.message
        )
    }

    private fun registerBus() {
        EventBus.register(this)
    }

    /**
     * Open so subclasses can swap the calculator; createRecommendationsController uses whatever
     * this returns.
     */
    open fun createRecommendationCalculator(): RecommendationsUseCase {
        return ConfiguredRecommendationsUseCase(
            createRecommendationsConfig(),
            matchesRepository,
            RecommendationTransformer()
        )
    }
}
