package survey

import app.consts.SurveyComponent
import app.consts.SurveysConfigReader
import app.engagement.UserDatabaseManager
import app.survey4.LinkedObjectDTO
import app.survey4.RatingQuestionItemDTO
import app.survey4.SurveyDTO
import app.survey4.SurveyResultDTO
import com.pritelor.core.model.CoreModel
import com.pritelor.core.user.AuthToken
import com.pritelor.core.user.UserManager
import com.selbero.azimov.Controller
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
import org.robolectric.annotation.Config
import start.AppStart
import start.StartController
import survey.answer.RatingQuestionAnswerDTO
import survey.submit.SubmitResult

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
        var surveys = emptyList<SurveyDTO>()
        assertTrue("no surveys for $linked", AppStart.waitFor {
            component.getSurveyLoader().observeErrors().blockingSubscribe()
            surveys = (component.getSurveyRenderer().linkSurveys(linked).blockingFirst() as SurveyResultDTO.Success).surveys
            surveys.isNotEmpty()
        })
        return surveys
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

/** Answering the event's poll from the program's start: the drawer's Surveys row shows it; the choice submitted reaches the backend. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartController::class)
class PollAnsweringTest : SurveyBackendTest() {
    @Test
    fun pollAnsweredOnTheSurveysScreenIsSubmitted() {
        val app = AppStart.launch()
        assertTrue(AppStart.signIn("ada@example.org", "azimov-2026"))
        app.tap("Drawer open").tap("Surveys")
        fun shows(text: String) = AppStart.waitFor { app.screen().any { it.contains("\"$text\"") } }
        assertTrue(app.screen().joinToString("\n"), shows("Which day did you like most?"))
        app.tap("Day two").tap("Submit")
        assertTrue(app.screen().joinToString("\n"), shows("Submitted"))
        assertTrue(backendAnswers(), backendAnswers().contains("day-2"))
    }
}
