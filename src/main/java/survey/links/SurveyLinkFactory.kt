/*
 * Contract for turning a survey type and a linked object into a stream of survey links.
 */
package survey.links

import app.survey4.LinkedObjectDTO
import app.survey4.SurveyLinkDTO
import io.reactivex.Observable

interface SurveyLinkFactory {
    fun createSurveyLinks(
        surveyType: String,
        linkedObjectDTO: LinkedObjectDTO
    ): Observable<SurveyLinkDTO>
}
