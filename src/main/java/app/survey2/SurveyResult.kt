package app.survey2

/**
 * Callers handle exactly Success or Error, and the sealed hierarchy lets a when over it be checked
 * for completeness. The reason in Error may be null, so it cannot be assumed to hold a cause.
 */
sealed class SurveyResult {
    /**
     * Describes the successful state when the survey results have returned from [SurveyRepository.observeSurveys].
     * @param surveys the surveys returned by the [SurveyRepository].
     */
    data class Success(val surveys: List<Survey>) : SurveyResult()

    /**
     * Describes the unsuccessful state when the survey results have returned from [SurveyRepository.observeSurveys].
     * @param reason the cause of the failure.
     */
    data class Error(val reason: Throwable?) : SurveyResult()
}
