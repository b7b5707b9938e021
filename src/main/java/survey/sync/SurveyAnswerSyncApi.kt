/*
 * Submits or fetches survey answers, reporting each outcome as a SurveySyncResult stream.
 */
package survey.sync

import io.reactivex.Flowable
import app.survey.SurveyAnswer

interface SurveyAnswerSyncApi {
    fun submitAnswers(surveyAnswers: List<SurveyAnswer>, dataVersion: String?): Flowable<SurveySyncResult>
    fun fetchAnswers(dataVersion: String?): Flowable<SurveySyncResult>
}
