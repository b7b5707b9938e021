package survey.sync

import app.survey.SurveyAnswer
import survey.AnsweredSurvey
import com.pritelor.library.feature.surveys.data.answer.remote.AnswerJsonTypeAdapter
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import es.a0_2
import es.h_2
import es.z_2
import kv.u_2
import okhttp3.OkHttpClient
import survey.sync.AnswersSyncResponse.Data.Survey

class SurveyAnswerSyncRepository(okHttpClient: OkHttpClient, baseUrl: String) : SurveyAnswerSyncApi {
    /**
     * The adapter is registered for the raw SurveyAnswer type so answers of any value type go
     * through it in both directions.
     */
    private val gson: Gson = GsonBuilder().registerTypeAdapter(SurveyAnswer::class.java, AnswerJsonTypeAdapter()).create()

    private val retrofit: u_2 = u_2.b_2()
        .c(baseUrl)
        .g(okHttpClient)
        .b(mv.a_2.g(gson))
        .a(lv.h_2.d())
        .e()

    override fun submitAnswers(surveyAnswers: List<AnsweredSurvey>, dataVersion: String?): h_2<SurveySyncResult> {
        val surveysRequest = surveyAnswers.map (AnsweredSurvey::toSurveyRequest)
        val requestData = AnswersSyncRequest(dataVersion, surveysRequest)

        // Transport and parse failures are both turned into an Error result, so the returned
        // stream emits that result instead of failing.
        return retrofit.b(SurveysAnswersService::class.java).submitAnswers(requestData).O {
            parseResponse(it)
        }.s0 { handleError(it) }
    }

    private fun handleError(throwable: Throwable) : SurveySyncResult {
        return SurveySyncResult.Error(throwable)
    }

    override fun fetchAnswers(dataVersion: String?): h_2<SurveySyncResult> {
        // An empty version is sent as no version at all
        val version = dataVersion?.takeIf(String::isNotEmpty)
        return retrofit.b(SurveysAnswersService::class.java).fetchAnswers(version).O {
            parseResponse(it)
        }.s0 { handleError(it) }
    }

    private fun parseResponse(response: AnswersSyncResponse): h_2<SurveySyncResult> {
        return response.data?.let {
            val dataVersion = it.dataVersion
            val surveys = it.surveys
            // A response with an empty survey list still yields a Success carrying the version.
            z_2.e<SurveySyncResult> { emitter -> emitSurveys(surveys, dataVersion, emitter) }.v()
        } ?: singleError("No data in survey answer sync response")
    }

    private fun emitSurveys(responseSurveys: List<Survey>, dataVersion: String?, source: a0_2<SurveySyncResult>) {
        val surveys = arrayListOf<AnsweredSurvey>()
        for (responseSurvey in responseSurveys) {
            val survey = responseSurvey.toSurvey()
            surveys += survey
        }
        source.onSuccess(SurveySyncResult.Success(dataVersion, surveys))
    }

    private fun singleError(reason: String): h_2<SurveySyncResult> {
        // A missing data block is emitted as an Error result, not as a failed stream.
        return h_2.f0(SurveySyncResult.Error(IllegalArgumentException(reason)))
    }
}
