/*
 * Computes which day, page and schedule entry each schedule page should show. The first update
 * overload takes the given position data, or builds it from one NextTimeFinder result per page. It
 * then applies the constructor's position through applyPositionUpdate, which dispatches on the
 * PageEntry subtype. The second overload carries existing position data over to new schedule data,
 * and rebuilds from scratch when the page layout changed. Each result lists PositionUpdate entries
 * naming positions to scroll to.
 */
package calendar

import navigation4.ListQuery
import java.time.ZonedDateTime
import schedule.ScheduleDataViewModel
import schedule.ScheduleLookup

/**
 * Generates position data for the view model
 */
open class PositionUpdater internal constructor(protected val generator: NextTimeFinder,
                                                protected val position: PageEntry?) {
    /**
     * Returns null when scheduleData is null. The day comes from the entry for the selected page's
     * next-time id, or from the page's index 0 entry when that lookup fails. Pages are zipped with
     * the id list, so there are as many positions as the shorter list. An entryId is kept only
     * when it resolves to an index and is not NoValue. The selected page's position is both the
     * single non-smooth update and the user schedule position.
     */
    protected open fun buildPositionData(scheduleData: ScheduleDataViewModel?, nextPositionIdList: List<Any?>, index: Int): PositionDataViewModel? =
            scheduleData?.run {
                val pageViewModels = pages
                val currentDays = days
                // find the active day
                val currentDaySchedule = ScheduleLookup.findScheduleForId(pageViewModels, index, nextPositionIdList.getOrNull(index)) ?: ScheduleLookup.findScheduleByIndex(pageViewModels, index, 0)
                val currentDayTime = currentDaySchedule?.time

                val schedulePositions = pageViewModels.zip(nextPositionIdList)
                        .mapIndexed { pageIndex, (_, position) ->
                            val positionId = ScheduleLookup.findIndexForId(pageViewModels, pageIndex, position)
                            val hasId = positionId != null && position !is NextTimeFinder.NoValue
                            PageEntry.Schedule(positionId, if (hasId) position else null, pageIndex, ScheduleLookup.findScheduleByIndex(pageViewModels, pageIndex, positionId)?.time)
                        }
                val dayPosition = PageEntry.Day(ScheduleLookup.findIndexByTime(currentDays, currentDayTime), currentDayTime)
                val pagePosition = PageEntry.Page(index, currentDayTime)
                val scheduleUpdate = schedulePositions[index].let {
                    listOf(PositionUpdate(it, false))
                }
                PositionDataViewModel(pagePosition, dayPosition, schedulePositions, scheduleUpdate, userSchedulePosition = schedulePositions[index])
            }

    /**
     * Rebuilds one schedule position per id in nextPositionIdList, clearing the entryId only when
     * it resolves to no index. The given day becomes both dayPosition and userDayPosition. The
     * current page's new position is issued as a smooth update, and updates is null when that page
     * index has no position.
     */
    protected open fun applyDayPosition(position: PageEntry.Day, positionData: PositionDataViewModel, scheduleData: ScheduleDataViewModel?, nextPositionIdList: List<Any?>): PositionDataViewModel {
        val pageIndex = positionData.pagePosition.index
        val schedulePositions = nextPositionIdList.mapIndexed { pageIndex, position ->
            val page = scheduleData?.pages?.let { ScheduleLookup.findIndexForId(it, pageIndex, position) }
            val hasId = page != null
            PageEntry.Schedule(page, if (hasId) position else null, pageIndex, scheduleData?.pages?.let { ScheduleLookup.findScheduleByIndex(it, pageIndex, page) }?.time)
        }
        val scheduleUpdate = schedulePositions.getOrNull(pageIndex)?.let {
            listOf(PositionUpdate(it, true))
        }
        return positionData.copy(dayPosition = position, schedulePositions = schedulePositions, updates = scheduleUpdate, userDayPosition = position)
    }

    /**
     * updates the page position and the schedule update of that page
     */
    protected open fun applyPagePosition(position: PageEntry.Page, positionData: PositionDataViewModel, scheduleData: ScheduleDataViewModel?, nextPositionIdList: List<Any?>): PositionDataViewModel {
        // Only the page changes, and the update replays the new page's stored schedule position
        // without smooth scrolling, or is null when it has none.
        val pageIndex = position.index
        // reuse the stored schedule position of the new page
        val scheduleUpdate = positionData
                .schedulePositions
                .getOrNull(pageIndex)
                ?.let {
                    listOf(PositionUpdate(it, false))
                }
        return positionData.copy(pagePosition = position, updates = scheduleUpdate)
    }

    /**
     * The when expression must cover every PageEntry subtype, so a new subtype needs a branch
     * here.
     */
    protected open fun applyPositionUpdate(positionUpdate: PageEntry, positionData: PositionDataViewModel, scheduleData: ScheduleDataViewModel?, nextPositionIdList: List<Any?>): PositionDataViewModel =
            when (positionUpdate) {
                is PageEntry.Day -> applyDayPosition(positionUpdate, positionData, scheduleData, nextPositionIdList)
                is PageEntry.Schedule -> applySchedulePosition(positionUpdate, positionData, scheduleData, nextPositionIdList)
                is PageEntry.Page -> applyPagePosition(positionUpdate, positionData, scheduleData, nextPositionIdList)
            }

    protected open fun applySchedulePosition(positionIntent: PageEntry.Schedule, positionData: PositionDataViewModel, scheduleData: ScheduleDataViewModel?, nextPositionIdList: List<Any?>): PositionDataViewModel {
        val pageIndex = positionData.pagePosition.index
        // A new day is derived from the intent's day only when the intent targets the current page
        // and differs from the stored day; otherwise this stays null and the stored day is kept.
        val dayPosition =
                positionIntent.day.let {
                    PageEntry.Day(scheduleData?.days?.let { days -> ScheduleLookup.findIndexByTime(days, it) }, it)
                }.takeIf { it != positionData.dayPosition && pageIndex == positionIntent.pageIndex }

        // The current page takes the intent as is. Every other page tries the intent's entryId,
        // then its own next-time id, and keeps the entry's key only when both index and entry were
        // found.
        val schedulePositions = positionData.schedulePositions.mapIndexed { index, schedulePosition ->
            if (index == pageIndex) {
                positionIntent
            } else {
                val newPosition = scheduleData?.pages?.let { ScheduleLookup.findIndexForId(it, index, positionIntent.entryId) }
                        ?: scheduleData?.pages?.let { ScheduleLookup.findIndexForId(it, index, nextPositionIdList.getOrNull(index)) }
                val schedule = scheduleData?.pages?.let { ScheduleLookup.findScheduleByIndex(it, index, newPosition) }

                PageEntry.Schedule(newPosition,
                        if (newPosition != null && schedule != null) schedule.key else null,
                        index,
                        schedule?.time)
            }
        }
        // Only a changed day yields an update, scrolled smoothly; otherwise updates is null.
        return positionData.copy(dayPosition = dayPosition
                ?: positionData.dayPosition, schedulePositions = schedulePositions, updates = dayPosition?.let { listOf(PositionUpdate(it, true)) }, userSchedulePosition = positionIntent)
    }

    /**
     * Returns null when scheduleData or its pages are null, or when no data is given and none can
     * be built. indexOfFirst gives -1 when no page's urlType matches the query page, and
     * coerceAtLeast turns that into 0.
     */
    open fun update(scheduleData: ScheduleDataViewModel?, positionData: PositionDataViewModel? = null, listQuery: ListQuery? = null): PositionDataViewModel? {
        val scheduleIds = scheduleData?.pages?.map { generator.findNextTime(it, position) } ?: return null
        val index = scheduleData.pages
                .indexOfFirst { it.pageType.urlType == listQuery?.page }
                .coerceAtLeast(0)
        val scheduleUpdate = positionData ?: buildPositionData(scheduleData, scheduleIds, index) ?: return null
        return position?.let {
            applyPositionUpdate(it, scheduleUpdate, scheduleData, scheduleIds)
        } ?: scheduleUpdate
    }

    /**
     * Updates position from the last position
     * @param scheduleData the current schedule to calculate the position against
     * @param newData the new data to update the position from
     * @param positionData the current position data view model
     */
    open fun update(scheduleData: ScheduleDataViewModel?, newData: ScheduleDataViewModel, positionData: PositionDataViewModel?, listQuery: ListQuery?): PositionDataViewModel? {
        // Rebuilds from scratch when there is no previous data, when the page types differ in
        // order or count (a null scheduleData always differs), or when the stored page index is
        // past the new pages. That rebuild ignores the stored position.
        if (positionData == null || scheduleData?.pages?.map { it.pageType } != newData.pages.map { it.pageType } || newData.pages.getOrNull(positionData.pagePosition.index) == null) {
            return newData.pages
                    .indexOfFirst { it.pageType.urlType == listQuery?.page }
                    .coerceAtLeast(0)
                    .let {
                        val currentAgenda = newData.pages.map { it.let { generator.findNextTime(it, null) } }
                        buildPositionData(newData, currentAgenda, it)
                    }
        }

        val pageIndex = positionData.pagePosition.index
        val userPosition = positionData.userSchedulePosition?.entryId
        var dayPosition = positionData.dayPosition
        val schedulePositions = positionData.schedulePositions.toMutableList()

        // Page types matched above, so both lists have the same size and current[i] stays in
        // range.
        val current = scheduleData.pages
        val updated = newData.pages

        updated.indices.forEach { i ->
            val currentPage = current[i]
            val new = updated[i]

            // Unchanged pages keep their stored position. A changed page falls back in order
            // through: the user's entry id if still present; the id now at that entry's old index;
            // the id at this page's stored index; a NextTimeFinder result for the user's day; and
            // the stored entryId.
            if (!currentPage.hasSameSchedules(new)) {
                var currentPosition = userPosition?.let { new.indexMap[it] }
                var position = if (currentPosition != null) {
                    userPosition
                } else {
                    null
                }

                // the user position is gone, follow its previous index into the new page
                if (userPosition != null && currentPosition == null && position == null) {
                    // Example: the user's entry sat at index 3 and was removed, so the id the new
                    // page's keyMap holds at index 3 takes its place.
                    val previousIndex = currentPage.indexMap[userPosition]
                    val previousId = new.keyMap[previousIndex]
                    if (previousIndex != null && previousId != null) {
                        currentPosition = previousIndex
                        position = previousId
                    }
                }

                if (userPosition != null && currentPosition == null && position == null) {
                    val previousIndex = positionData.schedulePositions[i].index
                    val previousId = new.keyMap[previousIndex]
                    if (previousIndex != null && previousId != null) {
                        currentPosition = previousIndex
                        position = previousId
                    }
                }

                // NoValue becomes null so the stored-entry fallback can still apply. A key
                // returned here gets its index from indexMap, while a date leaves currentPosition
                // null.
                if (currentPosition == null && position == null) {
                    position = generator.findNextTime(new, positionData.userDayPosition).let {
                        if (it == NextTimeFinder.NoValue) {
                            // couldn't find a position that's not a header, default to the current position
                            return@let null
                        }
                        currentPosition = new.indexMap[it]
                        it
                    }
                }

                // A ZonedDateTime is a date rather than an entry key, so with no index it gives
                // way to the stored entryId if the new page still has it.
                if (currentPosition == null && (position == null || position is ZonedDateTime)) {
                    val entryId = positionData.schedulePositions[i].entryId
                    val entryIndex = new.indexMap[entryId]
                    if (entryIndex != null) {
                        currentPosition = entryIndex
                        position = entryId
                    }
                }

                // convert the position to a date to figure out what day the user is viewing
                new.scheduleMap[position]?.time?.let { time ->
                    if (i == pageIndex) {
                        // Only the selected page moves the day position.
                        dayPosition = PageEntry.Day(ScheduleLookup.findIndexByTime(newData.days, time), time)
                    }

                    // A position missing from scheduleMap skips this block and the stored schedule
                    // position stays. Replacing it needs both index and id.
                    if (currentPosition != null && position != null) {
                        schedulePositions[i] = PageEntry.Schedule(currentPosition, position, i, time)
                    }
                }
            }
        }

        // The page's day is synced to the final day, and both the day and the selected schedule
        // position are replayed without smooth scrolling.
        val schedulePosition = schedulePositions[pageIndex]
        return positionData.copy(pagePosition = positionData.pagePosition.copy(day = dayPosition.day),
                dayPosition = dayPosition,
                schedulePositions = schedulePositions,
                updates = listOf(PositionUpdate(dayPosition, false), PositionUpdate(schedulePosition, false)))
    }
}
