/*
 * Builds "all" survey links, one per root event-type category of an entity, or a single "all" link
 * with no category for any other object type. For an entity with id "42" whose roots are "7" and
 * "9", subscribers receive two links carrying those ids. A non-numeric id, or an entity with no
 * roots, gives an empty stream that completes.
 */
package survey.links

import app.survey4.LinkedObjectDTO
import app.survey4.SurveyLinkDTO
import io.reactivex.Observable

class EntityCategoryLinkFactory(
    private val defaultCategoryResolver: CategoryResolver = DatabaseCategoryResolver()
) : SurveyLinkFactory {

    // Looks up the top-level event_type categories of the entity.
    private fun resolveEventTypeCategories(linkedObjectDTO: LinkedObjectDTO): List<LinkedObjectDTO> {
        val entityId = linkedObjectDTO.id.toLongOrNull() ?: return emptyList()
        return defaultCategoryResolver.findEventTypeCategories(entityId)
    }

    private fun createCategoryLinkStream(
        surveyType: String,
        linkedObjectDTO: LinkedObjectDTO
    ): Observable<SurveyLinkDTO> {
        return Observable.create<LinkedObjectDTO> { emitter ->
            val categories = when (linkedObjectDTO.type) {
                "entity" -> resolveEventTypeCategories(linkedObjectDTO)
                else -> null
            }

            categories?.forEach {
                if (!emitter.isDisposed) {
                    emitter.onNext(it)
                }
            }

            emitter.onComplete()
        }.map {
            toAllSurveyLink(surveyType, it)
        }
    }

    /**
     * Only the category id is carried; the linked object slot is left null.
     */
    private fun toAllSurveyLink(surveyType: String, linkedObjectDTO: LinkedObjectDTO): SurveyLinkDTO =
        SurveyLinkDTO("all", surveyType, null, linkedObjectDTO.id)

    override fun createSurveyLinks(
        surveyType: String,
        linkedObjectDTO: LinkedObjectDTO
    ): Observable<SurveyLinkDTO> {
        return when (linkedObjectDTO.type) {
            "entity" -> createCategoryLinkStream(surveyType, linkedObjectDTO)
            else -> Observable.just(SurveyLinkDTO("all", surveyType, null))
        }
    }
}
