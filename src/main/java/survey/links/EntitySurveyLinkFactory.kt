/*
 * Wraps the linked object, whatever its type, in exactly one "entity" survey link, emitted at once
 * without any lookup.
 */
package survey.links

import app.survey4.LinkedObjectDTO
import app.survey4.SurveyLinkDTO
import io.reactivex.Observable

class EntitySurveyLinkFactory : SurveyLinkFactory {
    override fun createSurveyLinks(
        surveyType: String,
        linkedObjectDTO: LinkedObjectDTO
    ): Observable<SurveyLinkDTO> {
        return Observable.just(SurveyLinkDTO("entity", surveyType, linkedObjectDTO))
    }
}
