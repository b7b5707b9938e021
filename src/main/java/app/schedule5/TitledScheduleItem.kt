/*
 * Subtype of ScheduleItem that adds no members; the title comes from ScheduleItem.
 */
package app.schedule5

abstract interface TitledScheduleItem : ScheduleItem
