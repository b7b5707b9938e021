/*
 * The outcome of a sync: the new data version and surveys, or the failure cause.
 */
package survey.sync

import app.survey.SurveyAnswer

sealed class SurveySyncResult {
    data class Success(val version: String?, val surveys: List<SurveyAnswer>) : SurveySyncResult()
    data class Error(val reason: Throwable) : SurveySyncResult()
}
