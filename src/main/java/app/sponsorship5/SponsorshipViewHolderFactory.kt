/*
 * Creates schedule list rows for sponsorships. The sponsorship layout is inflated against the
 * parent and wrapped in a SponsorshipViewHolder together with the background scope.
 * SponsorshipViewModel is declared as the only view model class this factory serves. The date
 * formatter, action view provider and click callback are not passed on.
 */
package app.sponsorship5

import android.view.LayoutInflater
import android.view.ViewGroup
import actions.menu.ActionViewProvider
import action3.Action2
import app.schedule.AppLayouts
import kotlinx.coroutines.CoroutineScope
import schedule.ScheduleItem
import schedule.session.list.DateFormatter
import schedule.session.list.ItemViewHolder
import schedule.session.list.ViewHolderFactory
import sponsorship.SponsorshipViewModel
import kotlin.reflect.KClass

class SponsorshipViewHolderFactory : ViewHolderFactory {
    override fun createViewHolder(
        parent: ViewGroup,
        dateFormatter: DateFormatter,
        actionViewRecycler: ActionViewProvider,
        onActionClick: ((Action2) -> Unit)?,
        backgroundScope: CoroutineScope
    ): ItemViewHolder<out ScheduleItem> {
        // Passing false lets the list attach the view itself, while the parent still supplies its
        // layout parameters.
        val itemView = LayoutInflater.from(parent.context).inflate(AppLayouts.item_sponsorship, parent, false)
        return SponsorshipViewHolder(itemView, backgroundScope)
    }

    override fun getViewModelClasses(): List<KClass<out ScheduleItem>> {
        return listOf(SponsorshipViewModel::class)
    }
}
