package app.survey.error

/**
 * An error during the presentation of a survey.
 *
 * @property message The detail message.
 * @property cause The [Throwable] that caused this exception, or `null`.
 */
data class SurveyPresentationException(
    override val message: String,
    override val cause: Throwable?,
) : Exception(message, cause)
