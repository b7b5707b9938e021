package app.survey4

import io.reactivex.Observable

/**
 * Source of survey results for a link and its linked objects.
 */
interface SurveyDataSource {

    /**
     * Returns the survey results for a given [link].
     */
    fun getSurveyResult(link: SurveyLinkDTO, linkedObjects: List<LinkedObjectDTO>) : Observable<SurveyResultDTO>
}
