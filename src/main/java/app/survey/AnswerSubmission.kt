package app.survey

/**
 * The outcome of storing one answer.
 */
sealed class AnswerSubmission {
    object Success : AnswerSubmission()
    data class Error(val reason: Throwable?) : AnswerSubmission()
}
