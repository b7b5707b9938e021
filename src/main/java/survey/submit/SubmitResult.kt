/*
 * Outcome of a submission: the resulting DTO, or a possibly null cause.
 */
package survey.submit

sealed class SubmitResult {
    data class Success(val submitSurveyDTO: SubmitDTO) : SubmitResult()
    data class Error(val reason: Throwable?) : SubmitResult()
}
