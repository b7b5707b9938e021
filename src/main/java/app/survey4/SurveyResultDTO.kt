/*
 * Closed set of survey outcomes: a survey list, or an optional failure cause.
 */
package app.survey4

sealed class SurveyResultDTO {

    data class Success(val surveys: List<SurveyDTO>) : SurveyResultDTO()

    data class Error(val reason: Throwable?) : SurveyResultDTO()
}
