package app.survey

/**
 * The stored answers of surveys, or why they could not be read or sent.
 */
sealed class AnswerResult {
    data class Success(val surveyAnswers: List<SurveyAnswer>) : AnswerResult()
    data class Error(val reason: Throwable?) : AnswerResult()
}
