/*
 * Creates view holders for the item classes it lists; the registry keys it by those classes, and
 * the adapter supplies its shared formatter, actions and scope.
 */
package schedule.session.list

import action3.Action2
import actions.menu.ActionViewProvider
import android.view.ViewGroup
import kotlinx.coroutines.CoroutineScope
import schedule.ScheduleItem
import kotlin.reflect.KClass

interface ViewHolderFactory {
  fun createViewHolder(
    parent: ViewGroup,
    dateHelper: DateFormatter,
    actionRecycler: ActionViewProvider,
    onItemSelected: ((Action2) -> Unit)?,
    backgroundScope: CoroutineScope,
  ): ItemViewHolder<out ScheduleItem>
  fun getViewModelClasses(): List<KClass<out ScheduleItem>>
}
