/*
 * The two outcomes of a survey sync: Success carries the version, links and surveys, and Error
 * carries the cause.
 */
package app.survey3

import app.survey2.Survey
import app.survey2.Link

/**
 * Result of a survey sync operation.
 */
sealed class SurveyResult {
    data class Success(
        val version: String?,
        val links: List<Link>,
        val surveys: List<Survey>
    ) : SurveyResult()

    data class Error(val reason: Throwable) : SurveyResult()
}
