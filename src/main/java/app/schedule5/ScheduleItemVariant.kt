/*
 * Subtype of ScheduleItem that declares no members of its own.
 */
package app.schedule5

abstract interface ScheduleItemVariant : ScheduleItem
