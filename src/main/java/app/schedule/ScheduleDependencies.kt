/*
 * Lists what the schedule screen needs from its module: a view model factory, style, empty-state
 * builder, session parser and view holder factory registry. ScheduleModule2 implements it.
 */
package app.schedule

import app.emptystate.EmptyViewBuilder
import app.schedule.style.ScheduleStyle
import app.features.ComponentHolder
import schedule.session.list.ScheduleViewHolderFactoryRegistry
import navigation4.SessionsParser
import viewmodel.BaseViewModelFactory

interface ScheduleDependencies : ComponentHolder {
  fun createController(): BaseViewModelFactory
  fun getStyle(): ScheduleStyle
  fun getEmptyViewBuilder(): EmptyViewBuilder
  fun getSessionBindings(): SessionsParser
  fun getViewHolderFactoryRegistry(): ScheduleViewHolderFactoryRegistry
}
