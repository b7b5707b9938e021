package app.survey.viewmodel

/**
 * The submit button of a survey; its title tells whether the survey was submitted already.
 */
data class SurveySubmit(
    val surveyId: String,
    val linkedObjects: List<LinkedObjectViewModel>,
    val title: String,
    val isSubmitted: Boolean,
) : SurveyItem
