package app.survey2

import io.reactivex.Flowable

/**
 * Both streams emit SurveyResult values, so failures arrive as SurveyResult.Error rather than only
 * as stream errors.
 */
interface SurveyRepository {

    /**
     * get a list of surveys.
     */
    fun observeSurveys(): Flowable<SurveyResult>

    /**
     * get a list of surveys by a given link.
     */
    fun observeSurveysByLink(link: SurveyLink): Flowable<SurveyResult>
}
