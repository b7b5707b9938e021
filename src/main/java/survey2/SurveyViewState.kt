/*
 * Immutable survey screen state; the defaults form an empty, idle state with no error.
 */
package survey2

import app.survey.viewmodel.SurveyItem

data class SurveyViewState(
    val login: Boolean = false,
    val loading: Boolean = false,
    val data: List<SurveyItem> = listOf(),
    val error: Throwable? = null,
    val submitSuccess: Boolean = false
)
