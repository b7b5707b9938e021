/*
 * Contract for producing survey results for a given linked object.
 */
package survey.links

import app.survey4.LinkedObjectDTO
import app.survey4.SurveyResultDTO
import io.reactivex.Observable

interface SurveyLinkProvider {
    fun linkSurveys(linkedObjectDTO: LinkedObjectDTO): Observable<SurveyResultDTO>
}
