/*
 * Creates empty-day row holders for DefaultScheduleEmptyDayViewModel items. The holder needs only
 * an inflated view, so the formatter, action provider, action callback and scope passed in go
 * unused.
 */
package schedule.session.list

import actions.menu.ActionViewProvider
import android.view.LayoutInflater
import android.view.ViewGroup
import app.schedule.AppLayouts
import kotlin.reflect.KClass
import kotlinx.coroutines.CoroutineScope
import schedule.DefaultScheduleEmptyDayViewModel
import schedule.ScheduleItem
import action3.Action2

class EmptyDayViewHolderFactory : ViewHolderFactory {
  override fun createViewHolder(
    parent : ViewGroup,
    dateFormatter : DateFormatter,
    actionViewRecycler : ActionViewProvider,
    onAction : ((Action2) -> Unit)?,
    backgroundScope : CoroutineScope,
  ) : ItemViewHolder<out ScheduleItem> {
    // attachToRoot is false, so the list adds the row to the parent itself.
    return EmptyDayViewHolder(
      LayoutInflater.from(parent.context).inflate(AppLayouts.EMPTY_DAY, parent, false)
    )
  }

  override fun getViewModelClasses() : List<KClass<out ScheduleItem>> =
    listOf(DefaultScheduleEmptyDayViewModel::class)
}
