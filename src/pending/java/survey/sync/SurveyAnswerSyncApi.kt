package survey.sync

import es.h_2
import survey.AnsweredSurvey

interface SurveyAnswerSyncApi {
    /**
     * An empty answer list still sends a request carrying only the version.
     */
    fun submitAnswers(surveyAnswers: List<AnsweredSurvey>, dataVersion: String?): h_2<SurveySyncResult>
    fun fetchAnswers(dataVersion: String?): h_2<SurveySyncResult>
}
