package app.timerange

/**
 * An item that the schedule's filters test with their predicates.
 */
interface Filterable
