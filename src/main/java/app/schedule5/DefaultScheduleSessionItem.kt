/*
 * Immutable record of one schedule session; updating its action states or extra data returns a
 * modified copy rather than changing the instance.
 */
package app.schedule5

import action3.Action2
import action3.ActionType
import com.pritelor.core.model.ObjectIdentifier
import app.state3.MapState
import java.time.ZonedDateTime

/**
 * Venue has no default, so callers must pass it, even as null; the last four fields default to
 * null.
 */
data class DefaultScheduleSessionItem(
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
        public val subtitle: String? = null,
        override val timeDisplay: String? = null
) : ScheduleItem {
    /**
     * Replaces only the actions map and keeps all other fields; null clears the actions.
     */
    override fun withStates(states: Map<ActionType, Action2>?): MapState =
            copy(actions = states)

    /**
     * Replaces only extraData; the receiver itself is left unchanged.
     */
    override fun withExtraData(extraData: Map<String, Any>?): ExtraDataCarrier =
            copy(extraData = extraData)
}
