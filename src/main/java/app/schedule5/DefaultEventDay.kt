package app.schedule5

import java.time.ZonedDateTime

/**
 * Instances of this class are used to represent presentable event days.
 * @property day the day this entry stands for
 * @property hasSessions true if this event day has sessions
 */
data class DefaultEventDay(
    override val day: ZonedDateTime,
    override val hasSessions: Boolean,
) : Schedulable
