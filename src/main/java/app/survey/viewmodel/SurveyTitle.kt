package app.survey.viewmodel

/**
 * The title row of a survey.
 */
data class SurveyTitle(val title: String) : SurveyItem
