package survey

import android.os.Looper
import app.consts.SurveyComponent
import app.consts.SurveyStrings
import app.consts.SurveysConfigReader
import app.engagement.UserDatabaseManager
import app.survey.viewmodel.LinkedObjectViewModel
import app.survey.viewmodel.SingleSelectQuestion
import app.survey.viewmodel.SurveyAnswer
import app.survey.viewmodel.SurveySubmit
import app.survey4.AttendeeAvailabilityProvider
import app.survey4.LinkedObjectDTO
import app.survey4.RatingQuestionItemDTO
import app.survey4.SurveyDTO
import app.survey4.SurveyResultDTO
import com.pritelor.core.model.CoreModel
import com.pritelor.core.user.AuthToken
import com.pritelor.core.user.UserManager
import com.selbero.azimov.Controller
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import start.StartController
import survey.answer.RatingQuestionAnswerDTO
import survey.submit.SubmitResult
import survey2.SurveyViewState

/**
 * The event's surveys and polls through the survey component that the survey module registers,
 * against the backend stand-in (the settings point at it), signed in as Ada. (One test a class:
 * the program starts once a process.)
 */
abstract class SurveyBackendTest {
    private val base = SurveysConfigReader(Controller.getAppContext()).label
    private val http = OkHttpClient()
    private lateinit var token: String
    protected val component get() = CoreModel.getInstance().getComponent(SurveyComponent::class.java)

    @Before
    fun signIn() {
        val body = FormBody.Builder().add("user", "ada@example.org").add("pass", "azimov-2026").build()
        val json = JSONObject(http.newCall(Request.Builder().url("$base/api/live_authenticate").post(body).build()).execute().body!!.string())
        val auth = AuthToken(json, System.currentTimeMillis())
        token = auth.token
        CoreModel.getInstance().getComponent(UserManager::class.java).updateAccounts(json.getJSONObject("user").getLong("id"), base, listOf(auth))
    }

    /** What the backend keeps of Ada's submitted surveys. */
    protected fun backendAnswers() = http.newCall(Request.Builder().url("$base/v1/surveys/answers")
        .header("Authorization", "Bearer $token").build()).execute().body!!.string()

    /** The surveys linked to the object once they have come down (the surveys database opens in the background). */
    protected fun surveysOf(linked: LinkedObjectDTO): List<SurveyDTO> {
        repeat(50) {
            component.getSurveyLoader().observeErrors().blockingSubscribe()
            val surveys = (component.getSurveyRenderer().linkSurveys(linked).blockingFirst() as SurveyResultDTO.Success).surveys
            if (surveys.isNotEmpty()) return surveys
            Thread.sleep(100)
        }
        throw AssertionError("no surveys for $linked")
    }
}

/** Answering a survey: the submitted answers reach the backend and come back on the next read. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartController::class)
class SurveyAnsweringTest : SurveyBackendTest() {
    @Test
    fun answeredSurveyReachesTheBackendAndComesBack() {
        val session = LinkedObjectDTO("session", "1001")
        val survey = surveysOf(session).single()
        assertEquals("Session feedback", survey.title)

        component.getSurveyAnswers().submit(RatingQuestionAnswerDTO("srv-1", listOf(session), "q-1", null, 4)).blockingGet()
        val result = component.getSurveyData().submit(survey.submitDTO).blockingFirst()

        assertTrue(result.toString(), result is SubmitResult.Success && result.submitSurveyDTO.submitted)
        assertTrue(backendAnswers(), backendAnswers().contains("\"srv-1\""))
        // Without the local copy, the next read brings the answers back from the backend.
        UserDatabaseManager.getInstance().database.delete("answer_set", null, null)
        val again = surveysOf(session).single()
        assertTrue(again.submitDTO.submitted)
        assertEquals(4, (again.items.single { it.id == "q-1" } as RatingQuestionItemDTO).answer.value)
    }
}

/** Answering a poll on the survey screen (its presenter, with the view's intents): it is submitted to the backend. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartController::class)
class PollAnsweringTest : SurveyBackendTest() {
    @Test
    fun pollAnsweredOnTheSurveyScreenIsSubmitted() {
        val view = object : SurveyView {
            val survey = BehaviorSubject.create<LinkedObjectViewModel>()
            val answers = PublishSubject.create<SurveyAnswer<*>>()
            val submits = PublishSubject.create<SurveySubmit>()
            var state = SurveyViewState()
            override fun answers(): Observable<SurveyAnswer<*>> = answers
            override fun submitState(): Observable<SurveySubmit> = submits
            override fun survey(): Observable<LinkedObjectViewModel> = survey
            override fun isSubmitEnabled(): Observable<Boolean> = Observable.never()
            override fun setListener(listener: SurveyViewState) { state = listener }
        }
        fun await(done: (SurveyViewState) -> Boolean): SurveyViewState {
            repeat(100) { shadowOf(Looper.getMainLooper()).idle(); if (done(view.state)) return view.state; Thread.sleep(50) }
            throw AssertionError(view.state.toString())
        }
        surveysOf(LinkedObjectDTO("event", "az26")) // the poll has come down
        val signedIn = object : AttendeeAvailabilityProvider() { override fun observeAvailability() = Observable.just(true) }
        SurveyPresenter(component, signedIn, SurveyMapper(SurveyStrings(Controller.getAppContext()))).attachView(view)

        view.survey.onNext(LinkedObjectViewModel("event", "az26"))
        val poll = await { s -> s.data.any { it is SingleSelectQuestion } }.data.filterIsInstance<SingleSelectQuestion>().single()
        assertEquals("Which day did you like most?", poll.title)
        view.answers.onNext(poll.answer.copy(value = "day-2"))
        await { s -> s.data.filterIsInstance<SingleSelectQuestion>().single().answer.value == "day-2" }
        view.submits.onNext(view.state.data.filterIsInstance<SurveySubmit>().single())

        // The screen reloads the poll after the submit, now submitted.
        await { s -> s.data.filterIsInstance<SurveySubmit>().singleOrNull()?.isSubmitted == true }
        assertTrue(backendAnswers(), backendAnswers().contains("day-2"))
    }
}
