/*
 * Turns a session or entity object into one "category" survey link per category the resolver finds
 * for it. The lookup runs inside Observable.create, only when the stream is subscribed, and each
 * category is mapped to a SurveyLinkDTO. Any other object type gives an empty stream that still
 * completes.
 */
package survey.links

import app.survey4.LinkedObjectDTO
import app.survey4.SurveyLinkDTO
import io.reactivex.Observable
import io.reactivex.ObservableEmitter

class CategoryLinkFactory(
    private val defaultCategoryResolver: CategoryResolver = DatabaseCategoryResolver()
) : SurveyLinkFactory {

    private fun emitLinkedCategories(
        linkedObjectDTO: LinkedObjectDTO,
        emitter: ObservableEmitter<LinkedObjectDTO>
    ) {
        // Unknown types give null, so nothing is emitted, but onComplete still runs and
        // subscribers are not left waiting.
        val categories = when (linkedObjectDTO.type) {
            "session" -> resolveSessionCategories(linkedObjectDTO)
            "entity" -> resolveEntityCategories(linkedObjectDTO)
            else -> null
        }

        categories?.forEach {
            // Items are only pushed while the subscriber is still attached, so disposing midway
            // stops emission without error.
            if (!emitter.isDisposed) {
                emitter.onNext(it)
            }
        }

        emitter.onComplete()
    }

    private fun toCategorySurveyLink(surveyType: String, linkedObjectDTO: LinkedObjectDTO): SurveyLinkDTO =
        SurveyLinkDTO("category", surveyType, linkedObjectDTO)

    private fun resolveEntityCategories(linkedObjectDTO: LinkedObjectDTO): List<LinkedObjectDTO> {
        // A non-numeric id such as "abc" fails toLongOrNull and yields no categories instead of an
        // exception.
        val entityId = linkedObjectDTO.id.toLongOrNull() ?: return emptyList()
        return defaultCategoryResolver.findEntityCategories(entityId)
    }

    private fun resolveSessionCategories(linkedObjectDTO: LinkedObjectDTO): List<LinkedObjectDTO> {
        val sessionId = linkedObjectDTO.id.toLongOrNull() ?: return emptyList()
        return defaultCategoryResolver.findSessionCategories(sessionId)
    }

    override fun createSurveyLinks(
        surveyType: String,
        linkedObjectDTO: LinkedObjectDTO
    ): Observable<SurveyLinkDTO> {
        return Observable.create<LinkedObjectDTO> { emitter ->
            emitLinkedCategories(linkedObjectDTO, emitter)
        }.map {
            toCategorySurveyLink(surveyType, it)
        }
    }
}
