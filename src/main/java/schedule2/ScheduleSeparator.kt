package schedule2

/**
 * A schedule item that stands between entries and is not shown as one.
 */
interface ScheduleSeparator
