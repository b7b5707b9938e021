package app.schedule

import app.emptystate.EmptyViewBuilder
import app.schedule.style.ScheduleStyle
import app.features.ComponentHolder
import schedule.session.list.ScheduleViewHolderFactoryRegistry
import schedule3.SchedulePageMapper
import navigation4.QueryParser
import viewmodel.BaseViewModelFactory

/**
 * Screen-level feature pieces; ScheduleModule2 forwards style, empty view builder, view holder
 * factory registry and page mapper from here.
 */
interface ScheduleScreenComponent : ComponentHolder {
  fun createController(): BaseViewModelFactory
  fun getStyle(): ScheduleStyle
  fun getEmptyViewBuilder(): EmptyViewBuilder
  fun getSchedulePageMapper(): SchedulePageMapper
  /**
   * Returns a QueryParser; ScheduleModule2 does not forward this and keeps its own parser instead.
   */
  fun getSessionBindings(): QueryParser
  fun getViewHolderFactoryRegistry(): ScheduleViewHolderFactoryRegistry
}
