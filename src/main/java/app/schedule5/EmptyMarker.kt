package app.schedule5

import schedule2.ScheduleGroup

/**
 * A memberless singleton ScheduleGroup, so every use refers to one instance.
 */
object EmptyMarker : ScheduleGroup
