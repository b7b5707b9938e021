package app.schedule4

import es.w_2
import schedule.view.SessionItem
import schedule2.NamedScheduleItem

/**
 * Turns named schedule items into session items.
 */
interface SessionListTransformer :
        w_2<List<@JvmWildcard NamedScheduleItem>, List<@JvmWildcard SessionItem>>
