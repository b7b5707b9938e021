/*
 * Adds a nullable title and subtitle to ScheduleItem; implementations may narrow them to non-null.
 */
package schedule

interface ScheduleTitledItem : ScheduleItem {
  val title: String?
  val subtitle: String?
}
