/*
 * Immutable session row that exposes its constructor fields through the SchedulePageModel getters
 * and can report which of them differ from another row. Some getters return fields stored under
 * other names: getLabel gives pictureUrl and getLocation gives timeDisplay. getChanges turns the
 * differences into a map keyed by field name.
 */
package schedule

import action3.Action2
import action3.ActionType
import com.pritelor.core.model.ObjectIdentifier
import java.time.ZonedDateTime

data class DefaultScheduleSessionViewModel(
    private val id: ObjectIdentifier, override val title: String,
    private val timeStart: ZonedDateTime?,
    private val timeStop: ZonedDateTime?,
    val isTba: Boolean,
    private val venue: String?,
    private val actions: Map<ActionType, Action2>,
    private val section: ScheduleTimeItem,
    private val extraData: Map<String, Any?>?,
    private val pictureUrl: String?,
    override val subtitle: String?,
    private val timeDisplay: String?
) : SchedulePageModel {

  override fun getKey(): ObjectIdentifier = id

  override fun getProperties(): Map<ActionType, Action2> = actions

  override fun getStartTime(): ZonedDateTime? = timeStart

  override fun getLabel(): String? = pictureUrl

  override fun getEndTime(): ZonedDateTime? = timeStop

  override fun getLocation(): String? = timeDisplay

  override fun getVenue(): String? = venue

  override fun getFields(): Map<String, Any?>? = extraData

  override fun getSchedule(): ScheduleTimeItem = section

  /**
   * Returns null when item is another type or nothing differs. Otherwise each differing field maps
   * to the new item's value under its constructor name. Example: if only venue changes from "Hall
   * A" to "Hall B", the result is {venue=Hall B}.
   */
  override fun getChanges(item: SchedulePageModel): Map<String, Any?>? {
    if (item !is DefaultScheduleSessionViewModel) return null
    val payload = mutableMapOf<String, Any?>()
    if (title != item.title) {
      payload["title"] = item.title
    }

    if (getStartTime() != item.getStartTime()) {
      payload["timeStart"] = item.getStartTime()
    }

    if (getEndTime() != item.getEndTime()) {
      payload["timeStop"] = item.getEndTime()
    }

    if (isTba != item.isTba) {
      payload["isTba"] = item.isTba
    }

    if (getVenue() != item.getVenue()) {
      payload["venue"] = item.getVenue()
    }

    // Uses the section's own equals, so for a DaySectionViewModel only a changed day counts.
    if (getSchedule() != item.getSchedule()) {
      payload["section"] = item.getSchedule()
    }

    if (getProperties() != item.getProperties()) {
      payload["actions"] = item.getProperties()
    }

    // getTime() is not a constructor field, yet a difference in it is stored under the key "day".
    if (getTime() != item.getTime()) {
      payload["day"] = item.getTime()
    }


    if (getFields() != item.getFields()) {
      payload["extraData"] = item.getFields()
    }

    if (getLabel() != item.getLabel()) {
      payload["pictureUrl"] = item.getLabel()
    }

    if (subtitle != item.subtitle) {
      payload["subtitle"] = item.subtitle
    }

    if (getLocation() != item.getLocation()) {
      payload["timeDisplay"] = item.getLocation()
    }

    return payload.takeIf { it.isNotEmpty() }
  }

  companion object
}
