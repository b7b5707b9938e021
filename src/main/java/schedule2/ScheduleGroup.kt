package schedule2

/**
 * The key that a schedule's items are grouped under: a day, or one of the today screen's groups.
 */
interface ScheduleGroup
