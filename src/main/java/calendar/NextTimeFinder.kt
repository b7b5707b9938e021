package calendar

import java.time.ZonedDateTime
import java.time.temporal.ChronoUnit
import schedule.DaySectionViewModel
import schedule.ScheduleItem
import schedule.SchedulePageModel
import schedule.SchedulePageViewModel

/**
 * Finds a position from the current schedule page view model to store
 */
open class NextTimeFinder internal constructor(protected val now: ZonedDateTime) {
    private val today = now.truncatedTo(ChronoUnit.DAYS)

    /**
     * Returns either a stored day (a time other than today), a date-section time, a schedule key,
     * or NoValue when nothing fits.
     */
    open fun findNextTime(pageViewModel: SchedulePageViewModel, position: PageEntry?): Any? {
        // A stored day other than today wins outright, so a user who moved off today keeps that
        // day.
        position?.day?.let {
            if (!it.isEqual(today)) {
                return it
            }
        }

        // finds the date section to look for the schedule in.
        val allItems = pageViewModel.scheduleMap.values.toList()
        val dateSections = mutableListOf<ScheduleItem>()
        var firstDateSection: DaySectionViewModel? = null
        var firstFutureDateSection: DaySectionViewModel? = null
        var currentDateSection: DaySectionViewModel? = null
        for (dateSection in allItems) {
            if (dateSection is DaySectionViewModel) {
                if (firstDateSection == null) {
                    firstDateSection = dateSection
                }

                // The first section dated today or later opens the run of items collected below;
                // later sections stop it.
                if (firstFutureDateSection == null && !dateSection.time.isBefore(today)) {
                    firstFutureDateSection = dateSection
                    currentDateSection = dateSection
                    continue
                }

                currentDateSection = null
            }

            // Once the run has items and a later section has been seen, the rest of the map is
            // skipped.
            if (currentDateSection == null && dateSections.isNotEmpty()) {
                break
            }

            if (currentDateSection != null) {
                dateSections.add(dateSection)
            }
        }

        // No sections, none from today on, or a page that starts after today yields NoValue.
        if (firstDateSection == null || firstFutureDateSection == null || firstDateSection.time.isAfter(today)) {
            return NoValue
        }

        // The first upcoming section is in the future, so its time is the position; there is no
        // schedule for today to choose from.
        if (firstFutureDateSection.time.isAfter(today)) {
            return firstFutureDateSection.time
        }

        // check if the first date is today
        if (!firstFutureDateSection.time.isEqual(today)) {
            return NoValue
        }

        // select the schedule after now or return the date to select later when we have the schedule items for this page
        return dateSections
                .mapNotNull { it as? SchedulePageModel }
                .find { it.getStartTime()?.isAfter(now) == true }?.key ?: firstFutureDateSection.time
    }

    /**
     * Marker for "no position found"; callers compare against it and treat it as having no entry
     * id.
     */
    internal object NoValue
}
