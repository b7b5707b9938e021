package app.consts

import android.content.Context
import app.survey.AnswerRepository
import answerdata.AnswerRepositoryImpl
import answerlocal.AnswerLocalStore
import survey.sync.SurveyAnswerSyncRepository
import app.sync.AttendeeApi
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.CoreModel
import app.ui.details.PreferenceStore
import com.pritelor.core.user.UserManager
import com.pritelor.library.feature.surveys.data.answer.local.AnswerSetTable
import com.pritelor.library.feature.surveys.data.answer.local.AnswerSurveyTable
import com.pritelor.library.feature.surveys.data.answer.local.AnswerTable
import com.pritelor.library.feature.surveys.data.survey.local.LinkTable
import com.pritelor.library.feature.surveys.data.survey.local.SurveyItemTable
import com.pritelor.library.feature.surveys.data.survey.local.SurveyTable
import com.selbero.azimov.model.ModelBootstrap
import app.extensions.getComponent
import app.database.data.DatabaseManager
import io.reactivex.Single
import app.http.auth.HttpClients
import io.h_2
import app.util.AppLog
import net.sqlcipher.database.SQLiteDatabase
import okhttp3.OkHttpClient
import surveyanswers.DefaultSurveyAnswersLoader
import surveyanswers.SurveyAnswersLoader
import surveyanswers.SurveyAnswersMapper
import app.common.EventHeaderInterceptor
import app.common.SurveyVersionStore
import survey.SurveyMapper
import surveydata.SurveyRepository
import app.survey2.SurveyRepositoryImpl
import surveyform.DefaultSurveyDataProvider
import surveyform.SurveyDataProvider
import app.survey4.SurveyLinkLoaderImpl
import surveylinks.SurveyLinkMapper
import survey.links.SurveyLinkProvider
import app.survey2.SurveyLocalDataSource
import app.survey3.RemoteSurveyRepository
import surveysync.DefaultSubmitSurveyUseCase
import survey.submit.SubmitDTOTransformer
import survey.submit.SubmitSurveyUseCase
import app.survey4.SurveyErrorSource
import app.survey4.SurveyErrorSourceImpl
import app.survey4.SurveyResult
import app.survey4.SurveySyncUseCase

/**
 * Builds and shares the survey repositories; the database is published through a subject, so
 * stores wait until initDatabase has run.
 */
open class DefaultSurveysComponent(
    private val context: Context,
    private val product: CoreModel
) : SurveyComponent, ModelBootstrap.ModelListener {
    /**
     * Replays the latest database to late subscribers and takes the new one after a reset or
     * logout.
     */
    private val databaseSubject: it.a_2<SQLiteDatabase> = it.a_2.h1()

    /**
     * Lazy so the user and app info components are read only when the first request is made.
     */
    private val httpClient: OkHttpClient by lazy {
        val info = product.getComponent(AppInfoProvider::class)
        val user = product.getComponent(UserManager::class)
        HttpClients.ClientBuilder()
            .withDefaultConfig()
            .withAppInfo(info)
            .withUser(user)
            .withAuthentication(user, info)
            .okHttpBuilder()
            .a(EventHeaderInterceptor(info))
            .c()
    }

    private val surveyStorage by lazy { SurveyLocalDataSource(databaseSubject, SurveyMapper()) }

    private val remoteSurveyRepository by lazy {
        RemoteSurveyRepository(SurveyMapper(), httpClient, getSurveysConfig().label)
    }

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
     * surveyTracker and settingsStore are lazy, so the order they are declared in does not matter.
     */
    private val surveyTracker by lazy { SurveyVersionStore(settingsStore) }

    private val settingsStore by lazy { PreferenceStore() }

    // Opens the surveys database off the main thread, publishes it and clears the stored sync versions.
    private fun initDatabase() {
        // Tables must be registered before open so the database holds them all.
        z_2.e<SQLiteDatabase> { source ->
            val databaseManager = DatabaseManager.getInstance()
            databaseManager.register(SurveyTable.TABLE)
            databaseManager.register(SurveyItemTable.TABLE)
            databaseManager.register(LinkTable.TABLE)
            databaseManager.register(AnswerSetTable.TABLE)
            databaseManager.register(AnswerSurveyTable.TABLE)
            databaseManager.register(AnswerTable.TABLE)
            val database = databaseManager.open()
            // Foreign keys are off by default in SQLite and have to be enabled on each connection.
            database.execSQL("PRAGMA foreign_keys=ON;")
            source.onSuccess(database)
        }
            .t(ht.a_2.c())
            .r({ database -> databaseSubject.onNext(database) }, { logSyncEventError(it) })
        // Removing the stored versions makes the next sync fetch surveys and answers again in
        // full. This runs right away, not after the database opens.
        settingsStore.getStorage().remove("com.pritelor.library.feature.surveys.data.survey.version")
        settingsStore.getStorage().remove("com.pritelor.library.feature.surveys.data.answer.version")
    }

    override fun startSync() {
        initDatabase()
    }

    private fun logSyncEventError(it: Throwable) {
        AppLog.debug(TAG, it.message)
    }

    private fun logAttendeeLoginError(it: Throwable) {
        AppLog.debug(TAG, it.message)
    }

    private fun logSurveySyncFailure(it: SurveyResult.Error) {
        AppLog.info(TAG, "Survey background sync failed: ${it.reason}")
    }

    open fun getAnswerRepository(): AnswerRepository {
        return answerRepository
    }

    override fun getSurveyRenderer(): SurveyLinkProvider {
        // Each call builds a new provider, while the repositories behind it are shared.
        return SurveyLinkLoaderImpl(getSurveyLoader(), answerRepository, SurveyLinkMapper())
    }

    override fun onModelReset() {
        initDatabase()
    }

    override fun getSurveyLoader(): SurveyErrorSource {
        return SurveyErrorSourceImpl(getSurveyRepository(), getAnswerRepository())
    }

    @h_2
    open fun onAttendeeLogin(onAttendeeLogout: AttendeeApi.LoginEvent) {
        getSurveyLoader().observeErrors()
            .H0(ht.a_2.c())
            .C0({ }, { logAttendeeLoginError(it) })
    }

    @h_2
    open fun onAttendeeLogout(onAttendeeLogout: AttendeeApi.LogoutEvent) {
        initDatabase()
    }

    @h_2
    open fun onAttendeeSyncAllData(onAttendeeSyncAllData: AttendeeApi.SyncStartedEvent) {
        // Only failures are logged; a successful sync needs no handling here.
        getSurveySyncUseCase()
            .sync()
            .N0(ht.a_2.c())
            .I0 { logSurveySyncFailure(it) }
    }

    override fun getSurveyAnswers(): SurveyAnswersLoader {
        return DefaultSurveyAnswersLoader(answerRepository, SurveyAnswersMapper())
    }

    open fun getSurveysConfig(): Selectable {
        // A new reader on each call, so configuration changes are seen when it is next read.
        return SurveysConfigReader(context)
    }

    open fun getSurveyRepository(): SurveyRepository {
        return surveyRepository
    }

    open fun getSurveySyncUseCase(): SurveySyncUseCase {
        return SurveySyncUseCase(getSurveyLoader(), getSurveysConfig())
    }

    open fun getSubmitSurveyUseCase(): SubmitSurveyUseCase {
        return DefaultSubmitSurveyUseCase(surveyRepository, answerRepository, SubmitDTOTransformer())
    }

    override fun getSurveyData(): SurveyDataProvider {
        return DefaultSurveyDataProvider(getSubmitSurveyUseCase())
    }

    companion object {
        private const val TAG = "DefaultSurveysComponent"
    }
}
