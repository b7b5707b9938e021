/*
 * Builds and owns the surveys feature's object graph: one authenticated OkHttp client, survey and
 * answer repositories that pair a database-backed store with a remote source, and factories for
 * the loaders and use cases that screens call. The database arrives asynchronously through a
 * replaying subject. Local stores can therefore be created before it is open, and they receive
 * each newly opened instance. Lifecycle and attendee events reopen that database or start
 * background work. Configuration is read through getSurveysConfig when each repository is first
 * built.
 */
package app.consts

import android.content.Context
import app.survey.AnswerRepository
import answerdata.AnswerRepositoryImpl
import answerlocal.AnswerLocalStore
import survey.sync.SurveyAnswerSyncRepository
import app.sync.AttendeeApi
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.CoreModel
import com.pritelor.core.model.StoreProvider
import com.pritelor.core.user.UserManager
import com.pritelor.library.feature.surveys.data.answer.local.AnswerSetTable
import com.pritelor.library.feature.surveys.data.answer.local.AnswerSurveyTable
import com.pritelor.library.feature.surveys.data.answer.local.AnswerTable
import com.pritelor.library.feature.surveys.data.survey.local.LinkTable
import com.pritelor.library.feature.surveys.data.survey.local.SurveyItemTable
import com.pritelor.library.feature.surveys.data.survey.local.SurveyTable
import com.selbero.azimov.model.ModelBootstrap
import app.extensions.getComponent
import app.engagement.UserDatabaseManager
import io.reactivex.Single
import app.http.auth.HttpClients
import io.Subscribe
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import app.util.AppLog
import net.sqlcipher.database.SQLiteDatabase
import okhttp3.OkHttpClient
import survey.answer.AnswerSubmitter
import survey.answer.AnswerSubmissionService
import survey.answer.AnswerMapper
import app.common.EventHeaderInterceptor
import app.common.SurveyVersionStore
import app.survey2.SurveyItemMapper
import app.survey2.SurveyRepository
import app.survey2.SurveyRepositoryImpl
import app.survey4.SurveyLinkLoaderImpl
import app.survey4.SurveyComponentMapper
import survey.links.SurveyLinkManager
import survey.links.SurveyLinkProvider
import app.survey.store.SurveyRepository as SurveyLocalDataSource
import app.survey3.RemoteSurveyRepository
import survey.submit.SubmitSurveyUseCaseImpl
import survey.submit.SubmitDTOTransformer
import survey.submit.SubmitSurveyUseCase
import app.survey4.SurveyErrorSource
import app.survey4.SurveyErrorSourceImpl
import app.survey4.SurveyResultDTO
import app.survey4.SurveySyncUseCase

open class DefaultSurveysComponent(
    private val context: Context,
    private val product: CoreModel
) : SurveyComponent, ModelBootstrap.ModelListener {
    /**
     * Replays the latest opened database to every subscriber. It stays empty until the first
     * successful initDatabase, and each reopen pushes a new instance that both local stores see.
     */
    private val databaseSubject: BehaviorSubject<SQLiteDatabase> = BehaviorSubject.create()

    /**
     * Built on first use and shared by the remote survey repository and the answer syncer. Both
     * therefore send the same certificate pins, API headers, access and refresh token handling,
     * and event header.
     */
    private val httpClient: OkHttpClient by lazy {
        val info = product.getComponent(AppInfoProvider::class)
        val user = product.getComponent(UserManager::class)
        HttpClients.ClientBuilder()
            .withDefaultCertificatePins()
            .withApiHeaders(info)
            .withAccessToken(user)
            .withRefreshToken(user, info)
            .createOkHttpBuilder()
            .addInterceptor(EventHeaderInterceptor(info))
            .build()
    }

    private val surveyStorage by lazy { SurveyLocalDataSource(databaseSubject, SurveyItemMapper()) }

    private val remoteSurveyRepository by lazy {
        // The base URL is read once, when this repository is first created, so later config
        // changes do not reach it.
        RemoteSurveyRepository(SurveyItemMapper(), httpClient, getSurveysConfig().label)
    }

    /**
     * The sync switch is captured when this repository is first built. surveyTracker is declared
     * further down, but because it is also lazy it is ready by the time this runs.
     */
    private val surveyRepository by lazy {
        SurveyRepositoryImpl(
            surveyStorage,
            remoteSurveyRepository,
            surveyTracker,
            getSurveysConfig().isEnabled
        )
    }

    private val answerLocalStore by lazy { AnswerLocalStore(databaseSubject) }

    private val surveySyncer by lazy {
        SurveyAnswerSyncRepository(httpClient, getSurveysConfig().label)
    }

    private val answerRepository by lazy {
        AnswerRepositoryImpl(
            answerLocalStore,
            surveySyncer,
            surveyTracker,
            getSurveysConfig().isEnabled
        )
    }

    /**
     * Version state lives in settingsStore, the same provider whose alternate store initDatabase
     * clears.
     */
    private val surveyTracker by lazy { SurveyVersionStore(settingsStore) }

    private val settingsStore by lazy { StoreProvider() }

    // Opens the surveys database off the main thread, publishes it and clears the stored sync versions.
    private fun initDatabase() {
        // Runs on the io scheduler. If any step throws, the error goes to logSyncEventError and
        // nothing is published, so subscribers keep the previous database or none.
        Single.create<SQLiteDatabase> { source ->
            val databaseManager = UserDatabaseManager.getInstance()
            // Every table is ensured before the database is handed out, so stores never receive a
            // database with missing tables.
            databaseManager.ensureTable(SurveyTable)
            databaseManager.ensureTable(SurveyItemTable)
            databaseManager.ensureTable(LinkTable)
            databaseManager.ensureTable(AnswerSetTable)
            databaseManager.ensureTable(AnswerSurveyTable)
            databaseManager.ensureTable(AnswerTable)
            val database = databaseManager.database
            database.execSQL("PRAGMA foreign_keys=ON;")
            source.onSuccess(database)
        }
            .subscribeOn(Schedulers.io())
            .subscribe({ database -> databaseSubject.onNext(database) }, { logSyncEventError(it) })
        // These removals run at once on the calling thread and do not wait for the io work above
        // to finish or publish.
        settingsStore.getAlternateStore().remove("com.pritelor.library.feature.surveys.data.survey.version")
        settingsStore.getAlternateStore().remove("com.pritelor.library.feature.surveys.data.answer.version")
    }

    /**
     * The same opening also runs after a model reset and after logout, so each of those starts
     * from a freshly published database.
     */
    override fun init() {
        initDatabase()
    }

    private fun logSyncEventError(it: Throwable) {
        AppLog.debug(TAG, it.message)
    }

    private fun logAttendeeLoginError(it: Throwable) {
        AppLog.debug(TAG, it.message)
    }

    private fun logSurveySyncFailure(it: SurveyResultDTO.Error) {
        AppLog.info(TAG, "Survey background sync failed: ${it.reason}")
    }

    open fun getAnswerRepository(): AnswerRepository {
        return answerRepository
    }

    /**
     * A new link manager is built per call, but it wraps the shared survey and answer
     * repositories.
     */
    override fun getSurveyRenderer(): SurveyLinkProvider {
        return SurveyLinkManager(SurveyLinkLoaderImpl(getSurveyRepository(), answerRepository, SurveyComponentMapper()))
    }

    override fun onModelReset() {
        initDatabase()
    }

    /**
     * Returns a new instance per call, so login handling and both use cases each get their own.
     */
    override fun getSurveyLoader(): SurveyErrorSource {
        return SurveyErrorSourceImpl(getSurveyRepository(), getAnswerRepository())
    }

    /**
     * Subscribes on io and ignores every emission; only a failure is acted on, by logging its
     * message.
     */
    @Subscribe
    open fun onAttendeeLogin(onAttendeeLogout: AttendeeApi.LoginEvent) {
        getSurveyLoader().observeErrors()
            .subscribeOn(Schedulers.io())
            .subscribe({ }, { logAttendeeLoginError(it) })
    }

    @Subscribe
    open fun onAttendeeLogout(onAttendeeLogout: AttendeeApi.LogoutEvent) {
        initDatabase()
    }

    /**
     * Each value the sync stream emits goes to logSurveySyncFailure, which takes an error result;
     * no error callback is given.
     */
    @Subscribe
    open fun onAttendeeSyncAllData(onAttendeeSyncAllData: AttendeeApi.SyncStartedEvent) {
        getSurveySyncUseCase()
            .syncSurveys()
            .subscribeOn(Schedulers.io())
            .subscribe { logSurveySyncFailure(it) }
    }

    override fun getSurveyAnswers(): AnswerSubmissionService {
        return AnswerSubmitter(answerRepository, AnswerMapper())
    }

    /**
     * Returns a fresh reader on each call, and its properties read AppConfig on every access.
     * Subclasses can override this to supply other values.
     */
    open fun getSurveysConfig(): Selectable {
        return SurveysConfigReader(context)
    }

    open fun getSurveyRepository(): SurveyRepository {
        return surveyRepository
    }

    open fun getSurveySyncUseCase(): SurveySyncUseCase {
        return SurveySyncUseCase(getSurveyLoader(), getSurveysConfig())
    }

    open fun getSubmitSurveyUseCase(): SubmitSurveyUseCase {
        return SubmitSurveyUseCaseImpl(getSurveyLoader(), answerRepository, SubmitDTOTransformer())
    }

    /**
     * Delegates to getSubmitSurveyUseCase, so a subclass override of that method also changes this
     * result.
     */
    override fun getSurveyData(): SubmitSurveyUseCase {
        return getSubmitSurveyUseCase()
    }

    companion object {
        private const val TAG = "DefaultSurveysComponent"
    }
}
