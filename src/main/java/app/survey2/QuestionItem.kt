package app.survey2

/**
 * When a  [SurveyItem] could present a question to the user who is taking the survey.
 */
interface QuestionItem : SurveyItem {
    val externalId: String?
    val active: Boolean
}
