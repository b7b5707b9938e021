/*
 * Gap item keyed by its identifier and timed by day rather than by timeStart. As a data class, its
 * equality also covers name, both times and sessionCount.
 */
package schedule

import com.pritelor.core.model.ObjectIdentifier
import java.time.ZonedDateTime

data class DefaultScheduleGapViewModel(
    private val id: ObjectIdentifier, val name: String,
    private val day: ZonedDateTime,
    override val timeStart: ZonedDateTime,
    override val timeStop: ZonedDateTime,
    override val sessionCount: Int
) : ScheduleGapViewModel {

  override fun getKey(): ObjectIdentifier = id

  override fun getTime(): ZonedDateTime = day

}
