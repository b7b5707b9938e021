package schedule

/**
 * The section header of a group of schedule entries; its time is the group's day.
 */
interface ScheduleTimeItem : ScheduleItem
