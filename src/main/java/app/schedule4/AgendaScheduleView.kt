/*
 * Builds the My Agenda tab view: mapSchedule packs the grouped schedule map into a PageModel,
 * together with the title, result and filter name inherited from ScheduleTransformer.
 */
package app.schedule4

import app.sessions.ExtendedItemConverter
import app.sessions.ScheduleGrouper
import app.sessions.SessionItemConverter
import app.schedule3.ScheduleConfig
import app.schedule5.PageModel
import schedule2.ScheduleItem
import schedule2.ScheduleGroup
import schedule2.ScheduleView
import schedule2.UrlTyped

open class AgendaScheduleView(title: String, filter: ExtendedItemConverter, augmenter: SessionItemConverter, grouper: ScheduleGrouper, private val authUseCase: AgendaSettingsProvider, protected val config: ScheduleConfig) : ScheduleTransformer(title, filter, augmenter, grouper, UrlTyped.ScheduleTab.MY_AGENDA) {

    override fun mapSchedule(scheduleMap: Map<ScheduleGroup, List<ScheduleItem>>): ScheduleView {
        val scheduleTitle = title
        val scheduleResult = getResult()
        val name = filterName
        // only do the conditional settings if the config indicates so
        val settings = authUseCase.agendaSettings.takeIf { config.isAgendaForceLogin }

        // settings is passed as null unless config.isAgendaForceLogin is true;
        // authUseCase.agendaSettings is still read either way, because takeIf runs on an already
        // evaluated value.
        return PageModel(scheduleTitle, scheduleMap, scheduleResult, name, settings)
    }
}
