/*
 * Holds the position state: the selected page and day, one schedule position per page, pending
 * scroll updates, and the recorded user day and schedule positions.
 */
package calendar

data class PositionDataViewModel(val pagePosition: PageEntry.Page,
                                 val dayPosition: PageEntry.Day,
                                 val schedulePositions: List<PageEntry.Schedule>,
                                 val updates: List<PositionUpdate<*>>? = null,
                                 val userDayPosition: PageEntry.Day? = null,
                                 val userSchedulePosition: PageEntry.Schedule? = null)
