package app.schedule5

import action3.Action2
import action3.ActionType
import app.state3.MapState
import com.pritelor.core.model.ObjectIdentifier
import java.time.ZonedDateTime

/**
 * Instances of this class are used to represent presentable private sessions.
 * @property day day of the session
 * @property timeStart start time somewhere during day
 * @property timeStop end time somewhere during day
 * @property actions possible interactions with the platform for given private session
 */
data class DefaultSchedulePrivateSessionItem(
    override val id: ObjectIdentifier,
    override val title: String,
    override val day: ZonedDateTime,
    override val timeStart: ZonedDateTime,
    override val timeStop: ZonedDateTime,
    val venue: String?,
    override val categoryIds: List<ObjectIdentifier>,
    override val actions: Map<ActionType, Action2>? = null,
    val extraData: Map<String, Any>? = null,
    val pictureUrl: String? = null,
    val subtitle: String? = null,
    override val timeDisplay: String? = null,
) : ScheduleItemVariant {

    /**
     * Builds a copy with only the actions swapped; the receiver keeps its old map. Null removes
     * all actions, the same as leaving the default.
     */
    override fun withStates(states: Map<ActionType, Action2>?): MapState = copy(actions = states)

    /**
     * Extra data is replaced the same way, while the actions already set stay in the copy, so the
     * two calls can be applied in either order.
     */
    override fun withExtraData(extraData: Map<String, Any>?): ExtraDataCarrier = copy(extraData = extraData)
}
