/*
 * Data for a session card: time text with an optional description, body text and optional actions
 * by type.
 */
package today

import com.pritelor.core.model.ObjectIdentifier
import action3.Action2
import action3.ActionType

data class SessionCarouselCardVM(
    private val id: ObjectIdentifier,
    val time: Pair<String, String?>,
    val body: String,
    val actions: Map<ActionType, Action2>?
) : TodayListItem {

    override val itemId get() = id
}
