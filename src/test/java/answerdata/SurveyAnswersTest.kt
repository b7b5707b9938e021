/*
 * Runs AnswerRepositoryImpl over a real SQLCipher database file whose answer tables are created by
 * hand, driving it through AnswerSubmitter and SubmitSurveyUseCaseImpl. Answers are stored per
 * survey and per set of linked objects. Submitting marks the stored survey as submitted, and a
 * later answer clears that mark. The sync API and version repository throw if called, so each
 * passing test shows these runs never reach them. The last test round-trips a rating item through
 * SurveyItemMapper without the database.
 */
package answerdata

import org.robolectric.RuntimeEnvironment
import android.content.Context
import answerlocal.AnswerLocalStore
import app.common.LinkedObject
import app.common.SurveyVersionRepository
import app.survey.AnswerResult
import app.survey.ArrayAnswer
import app.survey.NumberAnswer
import app.survey2.RatingQuestionItem
import app.survey2.SurveyItemMapper
import app.survey4.LinkedObjectDTO
import app.survey4.SurveyErrorSource
import app.survey4.SurveyResultDTO
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import net.sqlcipher.database.SQLiteDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import survey.answer.AnswerMapper
import survey.answer.AnswerSubmitter
import survey.answer.MultiSelectQuestionAnswerDTO
import survey.answer.RatingQuestionAnswerDTO
import survey.answer.TextQuestionAnswerDTO
import survey.answer.AnswerResult as SubmittedAnswer
import survey.submit.SubmitDTO
import survey.submit.SubmitDTOTransformer
import survey.submit.SubmitResult
import survey.submit.SubmitSurveyUseCaseImpl
import survey.sync.SurveyAnswerSyncApi

/** Answering a survey and submitting it, with the answers kept in the surveys database; a rating item kept there as it was given. */
@org.robolectric.annotation.Config(application = android.app.Application::class)
@RunWith(RobolectricTestRunner::class)
class SurveyAnswersTest {
    /**
     * Every answer and submit uses these linked objects unless a test passes others; stored
     * defaults to the same session 42.
     */
    private val session = listOf(LinkedObjectDTO("session", "42"))
    private lateinit var repository: AnswerRepositoryImpl
    private lateinit var db: SQLiteDatabase

    @Before
    fun setUp() {
        val context: Context = RuntimeEnvironment.getApplication()
        // Every test uses the same path, so deleting the file first gives each test an empty
        // database.
        val path = context.getDatabasePath("surveys.db").apply { parentFile?.mkdirs(); delete() }.path
        db = SQLiteDatabase.openDatabase(path, "", null, SQLiteDatabase.CREATE_IF_NECESSARY or SQLiteDatabase.OPEN_READWRITE)
        // The answer tables as the surveys component creates them (without the surveys' own tables).
        db.execSQL("""CREATE TABLE answer_set (id INTEGER PRIMARY KEY AUTOINCREMENT, survey_id TEXT NOT NULL,
            event_code TEXT NOT NULL DEFAULT '', session_id INTEGER NOT NULL DEFAULT '', session_category_id INTEGER NOT NULL DEFAULT '',
            entity_id INTEGER NOT NULL DEFAULT '', entity_category_id INTEGER NOT NULL DEFAULT '',
            UNIQUE (survey_id, event_code, session_id, session_category_id, entity_id, entity_category_id))""")
        // UNIQUE on answer_set_id allows one survey row, holding the submitted flag, per answer
        // set.
        db.execSQL("CREATE TABLE answer_survey (id INTEGER PRIMARY KEY AUTOINCREMENT, answer_set_id INTEGER NOT NULL UNIQUE, submitted INTEGER DEFAULT 0 NOT NULL)")
        // The UNIQUE pair allows one row per item within a set. This is why a changed answer is
        // expected to leave only its newest value.
        db.execSQL("""CREATE TABLE answer (id INTEGER PRIMARY KEY AUTOINCREMENT, answer_id TEXT, answer_set_id INTEGER NOT NULL,
            survey_item_id TEXT NOT NULL, type TEXT NOT NULL, value TEXT, UNIQUE (answer_set_id, survey_item_id))""")
        // The store receives the already open database wrapped in an Observable.
        repository = AnswerRepositoryImpl(AnswerLocalStore(Observable.just(db)), NoServer, NoVersions, false)
    }

    @After
    fun tearDown() = db.close()

    /**
     * blockingGet waits for the submitter's result, so the next read sees the stored answer.
     */
    private fun answer(dto: survey.answer.AnswerDto<*>) = AnswerSubmitter(repository, AnswerMapper()).submit(dto).blockingGet()

    /**
     * The DTO goes in with its flag false; on success the result carries it back as true.
     */
    private fun submit(surveyId: String) = SubmitSurveyUseCaseImpl(NoErrors, repository, SubmitDTOTransformer())
        .submit(SubmitDTO(surveyId, session, false)).blockingFirst()

    /**
     * The cast throws if loadAnswers emits anything other than Success. surveyAnswers holds one
     * entry per stored survey that matches these links.
     */
    private fun stored(surveyId: String, links: List<LinkedObject> = listOf(LinkedObject("session", "42"))) =
        (repository.loadAnswers(surveyId, links).blockingFirst() as AnswerResult.Success).surveyAnswers

    @Test
    fun answeredSurveyIsSubmittedWithItsAnswers() {
        assertTrue(answer(RatingQuestionAnswerDTO("feedback", session, "rating", null, 4)) is SubmittedAnswer.Success)
        assertTrue(answer(MultiSelectQuestionAnswerDTO("feedback", session, "topics", null, listOf("kotlin", "rx"))) is SubmittedAnswer.Success)

        val result = submit("feedback")

        assertEquals(SubmitResult.Success(SubmitDTO("feedback", session, true)), result)
        val survey = stored("feedback").single()
        assertTrue(survey.submitted)
        // Answers come back in the order they were given. The rating becomes a NumberAnswer and
        // the multi-select an ArrayAnswer.
        assertEquals(listOf(NumberAnswer("rating", null, 4), ArrayAnswer("topics", null, listOf("kotlin", "rx"))), survey.answers)
    }

    @Test
    fun surveyWithoutAnswersIsNotSubmitted() {
        // Nothing has been answered, so no answer set exists, and the submit reports an Error
        // instead of marking anything.
        val result = submit("feedback")

        assertTrue(result is SubmitResult.Error)
        assertTrue(stored("feedback").isEmpty())
    }

    @Test
    fun answerWithoutValueIsRefusedAndNotStored() {
        // A null value is refused before anything is written, so the survey stays absent from
        // storage.
        val result = answer(TextQuestionAnswerDTO("feedback", session, "comment", null, null))

        assertTrue(result is SubmittedAnswer.Error)
        assertTrue(stored("feedback").isEmpty())
    }

    @Test
    fun changedAnswerReplacesTheEarlierOneAndReopensTheSurvey() {
        answer(RatingQuestionAnswerDTO("feedback", session, "rating", null, 2))
        // The submit's result is ignored; only its effect on the stored flag matters for what
        // follows.
        submit("feedback")

        answer(RatingQuestionAnswerDTO("feedback", session, "rating", null, 5))

        val survey = stored("feedback").single()
        // Answering again after the submit clears the flag, so the survey has to be submitted
        // again.
        assertFalse(survey.submitted)
        assertEquals(listOf(NumberAnswer("rating", null, 5)), survey.answers)
    }

    @Test
    fun answersAreKeptApartByLinkedObject() {
        answer(RatingQuestionAnswerDTO("feedback", session, "rating", null, 3))
        // Same survey and item, but session 7, so the answer goes into a separate set instead of
        // replacing the rating of 3.
        answer(RatingQuestionAnswerDTO("feedback", listOf(LinkedObjectDTO("session", "7")), "rating", null, 1))

        assertEquals(listOf(NumberAnswer("rating", null, 3)), stored("feedback").single().answers)
        assertEquals(listOf(NumberAnswer("rating", null, 1)), stored("feedback", listOf(LinkedObject("session", "7"))).single().answers)
        // Id 42 with type exhibitor matches nothing, so linked objects are matched on type as well
        // as id.
        assertTrue(stored("feedback", listOf(LinkedObject("exhibitor", "42"))).isEmpty())
    }

    @Test
    fun ratingItemWithoutDefaultOrIncrementIsReadBackWithout() {
        // The last two arguments are null. The equality below shows the stored record keeps them
        // null rather than filling in values.
        val rating = RatingQuestionItem("rating", "How was it?", null, true, 1, "Poor", 5, "Great", null, null)
        val mapper = SurveyItemMapper()

        // toRecord returns a nullable record, asserted here with !!; 0 and "feedback" are the
        // position and survey id passed with the item.
        assertEquals(rating, mapper.toSurveyItem(mapper.toRecord(0, "feedback", rating)!!))
    }

    private object NoErrors : SurveyErrorSource {
        /**
         * The empty Flowable completes at once without errors, so submit results depend only on
         * the repository.
         */
        override fun observeErrors(): Flowable<SurveyResultDTO.Error> = Flowable.empty()
    }

    /** The remote is off in these tests, so neither is called. */
    private object NoServer : SurveyAnswerSyncApi {
        override fun submitAnswers(surveyAnswers: List<app.survey.SurveyAnswer>, dataVersion: String?) = throw AssertionError()
        override fun fetchAnswers(dataVersion: String?) = throw AssertionError()
    }

    /**
     * Building the repository does not call any of these methods, since setUp succeeds even though
     * all of them throw.
     */
    private object NoVersions : SurveyVersionRepository {
        override fun getSurveyVersion(): Single<String> = throw AssertionError()
        override fun setSurveyVersion(version: String?): Completable = throw AssertionError()
        override fun setAnswerVersion(version: String?): Completable = throw AssertionError()
        override fun getAnswerVersion(): Single<String> = throw AssertionError()
    }
}
