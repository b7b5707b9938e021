/*
 * Outcome of a submission: the submitted DTO on success, or a cause that may be null.
 */
package survey.answer

sealed class AnswerResult {
    data class Success(val answer: AnswerDto<*>) : AnswerResult()
    data class Error(val reason: Throwable?) : AnswerResult()
}
