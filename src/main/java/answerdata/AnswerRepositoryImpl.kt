package answerdata

import answerlocal.AnswerLocalStore
import app.common.LinkedObject
import app.common.SurveyVersionRepository
import app.survey.Answer
import app.survey.AnswerRepository
import app.survey.AnswerResult
import app.survey.AnswerSubmission
import app.survey.SurveyAnswer
import io.reactivex.Flowable
import io.reactivex.Single
import survey.sync.SurveyAnswerSyncApi
import survey.sync.SurveySyncResult

/**
 * The survey answers: kept in the local store as they are given, sent to the server when a survey
 * is submitted, and brought in from it on sync, with the server's answer version kept between
 * calls. With the remote off, a submitted survey is only marked submitted here and sync brings
 * nothing.
 */
open class AnswerRepositoryImpl(
    private val localStore: AnswerLocalStore,
    private val syncApi: SurveyAnswerSyncApi,
    private val versions: SurveyVersionRepository,
    private val remoteEnabled: Boolean
) : AnswerRepository {

    override fun loadAnswers(surveyId: String, linkedObjects: List<LinkedObject>): Flowable<AnswerResult> =
        localStore.load(surveyId, linkedObjects)
            .map<AnswerResult> { AnswerResult.Success(it) }
            .onErrorReturn { AnswerResult.Error(it) }
            .toFlowable()

    override fun submitAnswer(surveyId: String, linkedObjects: List<LinkedObject>, answer: Answer<*>): Single<AnswerSubmission> =
        localStore.save(surveyId, linkedObjects, answer)
            .toSingleDefault<AnswerSubmission>(AnswerSubmission.Success)
            .onErrorReturn { AnswerSubmission.Error(it) }

    /**
     * Sends the surveys' answers; on success the server's copy is stored and the sent surveys are
     * read back (now submitted).
     */
    override fun submitAnswers(surveyAnswers: List<SurveyAnswer>): Flowable<AnswerResult> {
        if (!remoteEnabled) {
            return localStore.saveAll(surveyAnswers.map { it.copy(submitted = true) })
                .andThen(reload(surveyAnswers))
                .onErrorReturn { AnswerResult.Error(it) }
                .toFlowable()
        }
        return versions.getAnswerVersion()
            .flatMapPublisher { syncApi.submitAnswers(surveyAnswers, it.ifEmpty { null }) }
            .concatMapSingle { result -> store(result) { reload(surveyAnswers) } }
            .onErrorReturn { AnswerResult.Error(it) }
    }

    /** Brings in the answers the server holds that are newer than the stored version. */
    override fun syncAnswers(): Flowable<AnswerResult> {
        if (!remoteEnabled) return Flowable.empty()
        return versions.getAnswerVersion()
            .flatMapPublisher { syncApi.fetchAnswers(it) }
            .concatMapSingle { result -> store(result) { localStore.loadAll().map<AnswerResult> { AnswerResult.Success(it) } } }
            .onErrorReturn { AnswerResult.Error(it) }
    }

    private fun store(result: SurveySyncResult, then: () -> Single<AnswerResult>): Single<AnswerResult> = when (result) {
        is SurveySyncResult.Success -> localStore.saveAll(result.surveys)
            .andThen(versions.setAnswerVersion(result.version))
            .andThen(Single.defer(then))
        is SurveySyncResult.Error -> Single.just(AnswerResult.Error(result.reason))
    }

    private fun reload(surveyAnswers: List<SurveyAnswer>): Single<AnswerResult> =
        Flowable.fromIterable(surveyAnswers)
            .concatMapSingle { localStore.load(it.surveyId, it.linkedObjects) }
            .toList()
            .map<AnswerResult> { lists -> AnswerResult.Success(lists.flatten()) }
}
