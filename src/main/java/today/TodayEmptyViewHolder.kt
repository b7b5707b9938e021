/*
 * Shows the title of a TodayListEmptyVM in one inflated text view. The nested factory registers
 * TodayListEmptyVM as its only view-model class. It builds each holder from the parent alone,
 * ignoring the formatter, action provider, click handler and scope it receives.
 */
package today

import action3.Action2
import actions.menu.ActionViewProvider
import android.view.LayoutInflater
import android.view.ViewGroup
import app.ui.binding.TextBinding
import kotlinx.coroutines.CoroutineScope
import schedule.ScheduleItem
import schedule.session.list.DateFormatter
import schedule.session.list.ItemViewHolder
import schedule.session.list.ViewHolderFactory
import kotlin.reflect.KClass

/**
 * By default the binding is inflated against parent without attaching, so the list adds the root
 * view itself.
 */
class TodayEmptyViewHolder(parent: ViewGroup, private val binding: TextBinding = TextBinding.inflate(LayoutInflater.from(parent.context), parent, false)) :
    ItemViewHolder<TodayListEmptyVM>(binding.root) {

    override fun bind(item: TodayListEmptyVM) {
        binding.textView.text = item.title
    }

    class TodayEmptyViewHolderFactory : ViewHolderFactory {
        /**
         * Built once per factory and returned by every call to getViewModelClasses.
         */
        private val viewTypes: List<KClass<TodayListEmptyVM>> = listOf(TodayListEmptyVM::class)

        override fun createViewHolder(
            parent: ViewGroup,
            dateFormatter: DateFormatter,
            actionViewRecycler: ActionViewProvider,
            onClick: ((Action2) -> Unit)?,
            backgroundScope: CoroutineScope,
        ): ItemViewHolder<out ScheduleItem> = TodayEmptyViewHolder(parent)

        override fun getViewModelClasses(): List<KClass<TodayListEmptyVM>> = viewTypes
    }
}
