/*
 * Binds a day-section header. The title is set at once, while the date is formatted on the
 * background scope and posted to the view on the main thread. Each bind cancels the previous
 * formatting job, so a recycled holder only shows its latest day. The Factory registers this
 * holder for TodayListSectionVM models.
 */
package today

import action3.Action2
import actions.menu.ActionViewProvider
import android.view.LayoutInflater
import android.view.ViewGroup
import app.ui.binding.TwoTextBinding
import kotlin.reflect.KClass
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import schedule.ScheduleItem
import schedule.session.list.DateFormatter
import schedule.session.list.ItemViewHolder
import schedule.session.list.ViewHolderFactory

class TodayListSectionVH(
    parent: ViewGroup,
    private val dateFormatter: DateFormatter,
    private val backgroundScope: CoroutineScope,
    private val binding: TwoTextBinding = TwoTextBinding.inflate(LayoutInflater.from(parent.context), parent, false)
) : ItemViewHolder<TodayListSectionVM>(binding.root) {

    private var sectionJob: Job? = null

    override fun bind(item: TodayListSectionVM) {
        binding.secondTextView.text = item.title

        // The date fields are cleared first so a recycled view does not show the previous day
        // while the new one is formatted.
        binding.firstTextView.text = null
        binding.firstTextView.contentDescription = null

        // Cancelling the previous job stops an earlier, slower format from overwriting the date
        // for the current item.
        sectionJob?.cancel()
        sectionJob = backgroundScope.launch {
            val (formattedDay, formattedDayTime) = dateFormatter.formatDate(item.day)

            // View properties are set on the main thread.
            withContext(Dispatchers.Main) {
                binding.firstTextView.text = formattedDay
                binding.firstTextView.contentDescription = formattedDayTime
            }
        }
    }

    class Factory : ViewHolderFactory {
        /**
         * This is the one model class this factory says it can build a holder for.
         */
        private val supportedKeys = listOf<KClass<TodayListSectionVM>>(TodayListSectionVM::class)

        override fun getViewModelClasses()= supportedKeys

        override fun createViewHolder(
            parent: ViewGroup,
            dateFormatter: DateFormatter,
            actionViewRecycler: ActionViewProvider,
            onClick: ((Action2) -> Unit)?,
            backgroundScope: CoroutineScope,
        ): ItemViewHolder<out ScheduleItem> {
            return TodayListSectionVH(parent, dateFormatter, backgroundScope)
        }
    }
}
