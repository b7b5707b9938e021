/*
 * Implements the answer sync over Retrofit, with a Gson instance that knows how to handle Answer.
 * Outgoing answers are mapped to request objects and posted. Each reply, from either call, goes
 * through parseResponse into a Success holding the returned version and surveys. Network, parsing
 * and empty-data failures all arrive as an Error item rather than as a stream error.
 */
package survey.sync

import app.survey.Answer
import app.survey.SurveyAnswer
import com.pritelor.library.feature.surveys.data.answer.remote.AnswerJsonTypeAdapter
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.SingleEmitter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import okhttp3.OkHttpClient
import survey.sync.AnswersSyncResponse.Data.Survey

class SurveyAnswerSyncRepository(okHttpClient: OkHttpClient, baseUrl: String) : SurveyAnswerSyncApi {
    /**
     * The adapter is registered for the raw Answer type, so it also covers the Answer<*> lists in
     * requests and responses.
     */
    private val gson: Gson = GsonBuilder().registerTypeAdapter(Answer::class.java, AnswerJsonTypeAdapter()).create()

    private val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()

    override fun submitAnswers(surveyAnswers: List<SurveyAnswer>, dataVersion: String?): Flowable<SurveySyncResult> {
        val surveysRequest = surveyAnswers.map (SurveyAnswer::toSurveyRequest)
        val requestData = AnswersSyncRequest(dataVersion, surveysRequest)

        // A service proxy is created on every call, and onErrorReturn keeps failures inside the
        // stream as results.
        return retrofit.create(SurveysAnswersService::class.java).submitAnswers(requestData).flatMap {
            parseResponse(it)
        }.onErrorReturn { handleError(it) }
    }

    private fun handleError(throwable: Throwable) : SurveySyncResult {
        return SurveySyncResult.Error(throwable)
    }

    override fun fetchAnswers(dataVersion: String?): Flowable<SurveySyncResult> {
        // An empty version is sent as no version at all
        val version = dataVersion?.takeIf(String::isNotEmpty)
        return retrofit.create(SurveysAnswersService::class.java).fetchAnswers(version).flatMap {
            parseResponse(it)
        }.onErrorReturn { handleError(it) }
    }

    private fun parseResponse(response: AnswersSyncResponse): Flowable<SurveySyncResult> {
        // A reply with no data becomes an Error result rather than an exception.
        return response.data?.let {
            val dataVersion = it.dataVersion
            val surveys = it.surveys
            // If a mapper throws inside Single.create, RxJava sends it to onError, which the
            // caller's onErrorReturn turns into an Error result.
            Single.create<SurveySyncResult> { emitter -> emitSurveys(surveys, dataVersion, emitter) }.toFlowable()
        } ?: singleError("No data in survey answer sync response")
    }

    private fun emitSurveys(responseSurveys: List<Survey>, dataVersion: String?, source: SingleEmitter<SurveySyncResult>) {
        val surveys = arrayListOf<SurveyAnswer>()
        for (responseSurvey in responseSurveys) {
            val survey = responseSurvey.toSurvey()
            surveys += survey
        }
        source.onSuccess(SurveySyncResult.Success(dataVersion, surveys))
    }

    /**
     * The message is wrapped in an IllegalArgumentException and emitted as a normal item.
     */
    private fun singleError(reason: String): Flowable<SurveySyncResult> {
        return Flowable.just(SurveySyncResult.Error(IllegalArgumentException(reason)))
    }
}
