/*
 * Local storage contract: saves fetched links and surveys, and submits a survey link, each
 * reporting SurveyResult.
 */
package app.survey2

import io.reactivex.Flowable

interface SurveyLocalDataSource {
    fun saveSurveys(
        links: List<Link>,
        surveys: List<Survey>
    ): Flowable<SurveyResult>

    fun submitSurveyLink(surveyLink: SurveyLink): Flowable<SurveyResult>
}
