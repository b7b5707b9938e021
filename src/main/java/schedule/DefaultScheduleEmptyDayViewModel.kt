/*
 * Titled item whose key is an EmptyDayId wrapping the nullable day, so every instance with a null
 * day shares one key.
 */
package schedule

import java.time.ZonedDateTime

data class DefaultScheduleEmptyDayViewModel(
    override val title: String,
    override val subtitle: String,
    private val day: ZonedDateTime?
) : ScheduleTitledItem {

  private val id = EmptyDayId(day)

  override fun getKey(): EmptyDayId = id

  override fun getTime(): ZonedDateTime? = day

  data class EmptyDayId(private val day: ZonedDateTime?)

}
