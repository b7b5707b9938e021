/*
 * Holds a day and whether it has sessions; two instances are equal only when both match.
 */
package schedule

import java.time.ZonedDateTime

class DefaultEventDayViewModel(
    override val day: ZonedDateTime,
    override val hasSessions: Boolean
) : EventDayViewModel {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is DefaultEventDayViewModel) return false

    if (day != other.day) return false
    if (hasSessions != other.hasSessions) return false

    return true
  }

  override fun hashCode(): Int {
    var result = day.hashCode()
    // With day.hashCode() equal to h, a day with sessions hashes to 31h + 1 and one without to
    // 31h.
    result = 31 * result + if (hasSessions) 1 else 0
    return result
  }

  override fun toString(): String {
    return "DefaultEventDayViewModel(day=$day, hasSessions=$hasSessions)"
  }


}
