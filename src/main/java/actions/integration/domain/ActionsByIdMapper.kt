/*
 * Indexes the list by each item's object identifier into a LinkedHashMap in list order; on
 * duplicate ids the last item wins, keeping the first position.
 */
package actions.integration.domain

import com.pritelor.core.model.ObjectIdentifiable
import com.pritelor.core.model.ObjectIdentifier

internal class ActionsByIdMapper : suspend (List<ObjectIdentifiable>) -> Map<ObjectIdentifier, ObjectIdentifiable> {
    override suspend fun invoke(actionsMap: List<ObjectIdentifiable>): Map<ObjectIdentifier, ObjectIdentifiable> =
        actionsMap.associateByTo(LinkedHashMap()) { it.getObjectIdentifier() }
}
