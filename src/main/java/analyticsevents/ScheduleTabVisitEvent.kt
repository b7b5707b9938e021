/*
 * Analytics event for a schedule tab visit, carrying the tab's type label, title and index.
 */
package analyticsevents

import app.analytics2.Event

class ScheduleTabVisitEvent(
  type : String,
  title : String,
  index : Int,
) : Event {
  override val name = "schedule_tab_visit.v1"
  override val properties: Map<String, Any?> = mapOf(
    "type" to type,
    "title" to title,
    "index" to index,
  )
}
