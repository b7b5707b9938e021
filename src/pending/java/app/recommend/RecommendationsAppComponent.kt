package app.recommend

import android.annotation.SuppressLint
import app.bus.AppBus
import app.engagement.UserDatabaseManager
import app.events.AppEvents
import app.preferences.Preference
import app.recommendation2.DefaultApiRegistry
import app.recommend.matches.MatchesRepository
import app.recommend.matches.MatchesRepositoryImpl
import app.recommend.schedule.RecommendationRepository
import app.recommendation.store.RecommendationStore
import recommendations.ApiFeedbackSender
import recommendations.ConfiguredRecommendationsUseCase
import app.recommend.usecase.FeedbackSender
import recommendations.FilteredRecommendationsProvider
import recommendations.FilteredRecommendationsUseCase
import recommendations.HideRecommendationsUseCaseImpl
import recommendations.LoginSyncUseCase
import recommendations.LoginSyncUseCaseImpl
import recommendations.RecommendationHider
import recommendations.RecommendationTransformer
import recommendations.RecommendationsUseCase
import app.schedule.ScheduleDatabaseSource
import app.util.AppLog
import app.util.AppUtil
import com.pritelor.core.model.CoreModel
import com.pritelor.library.feature.recommendations.app.data.local.RecommendationTable
import com.selbero.azimov.model.PreferencesStore
import net.sqlcipher.database.SQLiteDatabase
import java.util.Calendar

open class RecommendationsAppComponent(
    private val product: CoreModel
) : RecommendationsComponent {

    /**
     * Holds the latest preferences so late subscribers receive the current value immediately.
     */
    private val preferenceSubject: it.a_2<Preference> = it.a_2.h1<Preference>()
    /**
     * Emits a new database after each refresh, for example on login or logout.
     */
    private val databaseSubject: it.a_2<SQLiteDatabase> = it.a_2.h1<SQLiteDatabase>()

    override val preferenceStore: DefaultApiRegistry = DefaultApiRegistry()

    open val scheduleRepository: RecommendationRepository by lazy {
        // replay(1) with refCount shares one schedule source and replays its last value while
        // subscribers remain.
        val subscribe = ScheduleDatabaseSource().q0(ht.a_2.c()).replay(1).refCount()

        RecommendationStore(
            databaseSubject,
            subscribe
        )
    }

    override val matchesRepository: MatchesRepository by lazy {
        MatchesRepositoryImpl(
            preferenceStore,
            scheduleRepository,
            preferenceSubject
        )
    }

    override fun initialize() {
        // Bus registration happens on the UI thread; the database refresh below is asynchronous.
        AppUtil.runOnUiThread { registerBus() }
        refreshUserDatabase()

        // Seeds preferences so consumers waiting on the subject get a first value.
        preferenceSubject.onNext(PreferencesStore.getDefaultPreferences())
    }

    override fun createRecommendationsController(): FilteredRecommendationsProvider {
        val useCase = createRecommendationCalculator()
        // Each call builds a fresh config and calculator, so config values are read anew.
        val config = createRecommendationsConfig()
        val calendar = Calendar.getInstance()
        val restrictionValidator = product.accessRestrictionValidator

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

    override fun createUserStore(): FeedbackSender {
        return ApiFeedbackSender(preferenceStore)
    }

    override fun createMatchesFilter(): RecommendationHider {
        return HideRecommendationsUseCaseImpl(matchesRepository, RecommendationTransformer())
    }

    override fun createRecommendationsConfig(): ScheduleRecommendConfig {
        return RecommendationsConfig()
    }

    /**
     * Login and logout both reload preferences and reopen the user database, since user data
     * changes.
     */
    @io.h_2
    fun onLogin(login: AppEvents.LoginEvent) {
        preferenceSubject.onNext(PreferencesStore.getDefaultPreferences())
        refreshUserDatabase()
    }

    @io.h_2
    fun onLogout(logout: AppEvents.LogoutEvent) {
        preferenceSubject.onNext(PreferencesStore.getDefaultPreferences())
        refreshUserDatabase()
    }

    @io.h_2
    fun onSyncAllData(syncAllData: AppEvents.SyncStartedEvent) {
        RecommendationSyncHelper().syncRecommendations()
    }

    @SuppressLint("CheckResult")
    private fun refreshUserDatabase() {
        // The result is not kept, so the refresh cannot be cancelled; failures are only logged.
        es.z_2.e(::createDatabase)
            .t(ht.a_2.c())
            .r(::onDatabaseReady) { e: Throwable ->
                logDatabaseError(
                    e
                )
            }
    }

    private fun createDatabase(source: es.a0_2<SQLiteDatabase>) {
        val instance = UserDatabaseManager.getInstance()
        // The recommendation table must exist before the database is published.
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
        AppBus.register(this)
    }

    open fun createRecommendationCalculator(): RecommendationsUseCase {
        return ConfiguredRecommendationsUseCase(
            createRecommendationsConfig(),
            matchesRepository,
            RecommendationTransformer()
        )
    }
}
