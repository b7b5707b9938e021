/*
 * Declares the identifiers every answer shares; no member here uses type T.
 */
package app.survey.viewmodel

interface SurveyAnswer<T> {
    val surveyId: String
    val linkedObjects: List<LinkedObjectViewModel>
    val surveyItemId: String
    val answerId: String?
}
