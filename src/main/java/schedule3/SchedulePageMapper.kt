/*
 * Turns grouped schedule data into view models. SectionItemMapper instances are registered in the
 * constructor and looked up by an item's exact class to convert each entry, while section headers
 * and empty-day placeholders come from overridable factory methods. createPageSection builds one
 * page as three linked maps of keys, items and positions, and mapGroupedSessions builds a flat
 * list instead. The two RxJava transformers only wrap mapPages and mapGroupedSessions in
 * upstream.map, so overriding those methods also changes the stream output.
 */
package schedule3

import action3.Action2
import action3.ActionType
import agenda.EventDayTransformer
import app.schedule3.ScheduleConfig
import app.semantics.Semantics
import app.state3.MapState
import io.reactivex.ObservableTransformer
import schedule.DaySectionViewModel
import schedule.DefaultEventDayViewModel
import schedule.DefaultScheduleEmptyDayViewModel
import schedule.EmptySchedule
import schedule.EventDayViewModel
import schedule.ScheduleItem as ScheduleItem2
import schedule.ScheduleTimeItem
import schedule.ScheduleTitledItem
import schedule.SchedulePageViewModel
import schedule2.ScheduleItem
import schedule2.ScheduleSeparator
import schedule2.ScheduleView
import schedule2.ScheduleGroup
import schedule2.UrlTyped
import schedule2.UrlTyped.ScheduleTab
import entries.TimeKey
import app.schedule5.Schedulable

open class SchedulePageMapper (
    private val semantics: Semantics,
    private val config: ScheduleConfig
) {

    /**
     * Keyed by each mapper's exact Java class. registerTransformer overwrites any earlier mapper
     * for the same class, so the later registration wins.
     */
    private val transformers: MutableMap<Class<out ScheduleItem>, SectionItemMapper<*, *>> = mutableMapOf<Class<out ScheduleItem>, SectionItemMapper<*, *>>()

    /**
     * The empty-day texts are read once here, at construction.
     */
    private val myAgendaTitle: String = semantics.agendaEmptyDayTitle
    private val myAgendaSubtitle: String = semantics.agendaEmptyDaySubtitle
    private val scheduleTitle: String = semantics.scheduleEmptyDayTitle
    private val scheduleSubtitle: String = semantics.scheduleEmptyDaySubtitle

    init {
        registerTransformer(EventItemTransformer())
        registerTransformer(EventDayTransformer())
        registerTransformer(DayItemMapper())
        registerTransformer(PageItemMapper())
        registerTransformer(SessionItemMapper())
    }

    open fun createSessionGroup(sessionGroup: ScheduleGroup): ScheduleTimeItem {
        // Only TimeKey groups get a dated header; every other kind of group gets the shared
        // EmptySchedule header.
        if (sessionGroup is TimeKey) {
            return DaySectionViewModel(sessionGroup.day)
        }
        return EmptySchedule
    }

    open fun createPageItem(pageType: UrlTyped, sectionViewModel: ScheduleTimeItem): ScheduleTitledItem? {
        // Page types other than MY_AGENDA and SCHEDULE get no placeholder, and createPageSection
        // then adds nothing.
        return when (pageType) {
            ScheduleTab.MY_AGENDA -> DefaultScheduleEmptyDayViewModel(
                myAgendaTitle,
                myAgendaSubtitle,
                sectionViewModel.time
            )

            ScheduleTab.SCHEDULE -> DefaultScheduleEmptyDayViewModel(
                scheduleTitle,
                scheduleSubtitle,
                sectionViewModel.time
            )

            else -> null
        }
    }

    fun registerTransformer(transformer: SectionItemMapper<*, *>) {
        transformers[transformer.kClass.java] = transformer
    }

    open fun createEventDay(eventDay: Schedulable): EventDayViewModel {
        return DefaultEventDayViewModel(
            eventDay.day,
            eventDay.hasSessions
        )
    }

    open fun createScheduleItem(scheduleItem: ScheduleItem, sectionViewModel: ScheduleTimeItem): ScheduleItem2? {
        // Action states are passed only for items that implement MapState; all other items hand
        // null to the mapper.
        var states: Map<ActionType, Action2>? = null
        if (scheduleItem is MapState) {
            states = scheduleItem.getStates()
        }
        // The lookup uses the runtime class exactly, so an item whose class has no registered
        // mapper maps to null. The cast is unchecked.
        val mapper = transformers[scheduleItem.javaClass] as SectionItemMapper<ScheduleItem, ScheduleItem2>?
        return mapper?.mapItem(scheduleItem, sectionViewModel, states)
    }

    open fun createPageSection(page: ScheduleView): SchedulePageViewModel {
        val pageItems: MutableMap<Any, ScheduleItem2> = LinkedHashMap<Any, ScheduleItem2>()
        val pageItemsIndex: MutableMap<Any, Int> = LinkedHashMap<Any, Int>()
        val pageIndexToItems: MutableMap<Int, Any> = LinkedHashMap<Int, Any>()
        // Headers take the current index, items pre-increment it, and the ++index after each group
        // keeps the next header from sharing the last item's slot. For example, group A with two
        // items gives header 0 and items 1 and 2. Group B, holding only a separator, then gives
        // header 3 and placeholder 4, and index ends at 5.
        var index = 0
        var isEmpty = true
        for ((sessionGroupKey, value) in page.groupedItems) {
            // hasItem stays true only while the group has shown no non-separator entry. It is
            // cleared even when the mapper returns null, so a group whose items all fail to map
            // gets a header but no placeholder.
            var hasItem = true
            var sectionViewModel: ScheduleTimeItem? = null
            for (viewModelItem in value) {
                if (viewModelItem !is ScheduleSeparator) {
                    // The header is created on the first real item, so it is added once per group
                    // and before that group's items.
                    if (sectionViewModel == null) {
                        sectionViewModel = createSessionGroup(sessionGroupKey)
                        pageItems[sectionViewModel!!.key] = sectionViewModel
                        pageItemsIndex[sectionViewModel.key] = index
                        pageIndexToItems[index] = sectionViewModel.key
                    }
                    val element = createScheduleItem(viewModelItem, sectionViewModel!!)
                    if (element != null) {
                        pageItems[element.key] = element
                        // Elements that map to null take no index.
                        pageItemsIndex[element.key] = ++index
                        pageIndexToItems[index] = element.key
                    }
                    isEmpty = false
                    hasItem = false
                }
            }
            // A group with only separators gets the empty-day placeholder for the page type
            if (hasItem) {
                if (sectionViewModel == null) {
                    sectionViewModel = createSessionGroup(sessionGroupKey)
                    pageItems[sectionViewModel.key] = sectionViewModel
                    pageItemsIndex[sectionViewModel.key] = index
                    pageIndexToItems[index] = sectionViewModel.key
                }
                val element = createPageItem(page.scheduleTab, sectionViewModel)
                if (element != null) {
                    pageItems[element.key] = element
                    pageItemsIndex[element.key] = ++index
                    pageIndexToItems[index] = element.key
                }
            }
            ++index
        }
        // No group had real items: drop the section headers and placeholders as well
        if (isEmpty) {
            pageItems.clear()
            pageItemsIndex.clear()
            pageIndexToItems.clear()
        }
        return SchedulePageViewModel(
            page.name,
            pageItems,
            pageItemsIndex,
            pageIndexToItems,
            page.scheduleTab,
            page.description,
            page.authenticationState
        )
    }

    open fun getSessionsTransformer(): ObservableTransformer<Map<ScheduleGroup, List<ScheduleItem>>, List<ScheduleItem2>> {
        return ObservableTransformer { upstream ->
            upstream.map { sessionsMap ->
                mapGroupedSessions(sessionsMap)
            }
        }
    }

    open fun mapGroupedSessions(groupedSessions: Map<ScheduleGroup, List<ScheduleItem>>): List<ScheduleItem2> {
        val mapped = mutableListOf<ScheduleItem2>()
        // Unlike createPageSection, this adds a header for every group, even one holding only
        // separators. It adds no placeholder and simply leaves out items that don't map.
        for ((sessionGroupKey, value) in groupedSessions) {
            val sessionGroup = createSessionGroup(sessionGroupKey)
            mapped.add(sessionGroup)
            val items = value
            for (viewModelItem in items) {
                if (viewModelItem is ScheduleSeparator) {
                    continue
                }
                val mappedItem: ScheduleItem2? = createScheduleItem(viewModelItem, sessionGroup)
                if (mappedItem == null) {
                    continue
                }
                mapped.add(mappedItem)
            }
        }
        return mapped
    }

    open fun getPagesTransformer(): ObservableTransformer<List<ScheduleView>, List<SchedulePageViewModel>> {
        return ObservableTransformer { upstream ->
            upstream.map { pageList ->
                mapPages(pageList)
            }
        }
    }

    open fun mapPages(pageList: List<ScheduleView>): List<SchedulePageViewModel> {
        // The result is empty only when every page has no groups, and a list with zero pages also
        // gives an empty result because all is true on empty input. Otherwise each page is mapped,
        // and a page may still come out with empty maps.
        val noData = pageList.all {
            it.groupedItems.isEmpty()
        }
        if (noData) {
            return emptyList()
        }
        return pageList.map {
            createPageSection(it)
        }
    }
}
