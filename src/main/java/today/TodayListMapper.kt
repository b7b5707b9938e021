/*
 * Turns Today cards into list items for the adapter. Generic and link cards become generic
 * carousel cards with fixed ids, and session cards become session cards with a time pair. Schedule
 * cards go through transformerMap, keyed by object type. Cards of unknown type, and schedule items
 * with no transformer or with a null result, are left out of the result.
 */
package today

import android.net.Uri
import app.today2.GenericCard
import app.today2.LinkCard
import app.today2.ScheduleCard
import app.today2.SessionCard
import app.today2.TodayCard
import com.pritelor.core.model.ObjectType
import com.pritelor.library.feature.today.view.ScreenAction
import schedule.session.list.DateFormatter
import schedule2.AuthenticationState
import schedule2.NamedScheduleItem
import app.schedule5.DefaultScheduleSessionItem

open class TodayListMapper
(
    protected open val dateFormatter: DateFormatter,
    private val schedulePath: String,
    private val transformerMap: Map<ObjectType, (DateFormatter, NamedScheduleItem) -> TodayListItem?>
) {

    // The fixed id SharedInstanceHolderA makes any two generic cards count as the same item in the
    // adapter's diff. Tapping one requests authentication.
    protected open fun mapCard(card: GenericCard): TodayListItem {
        return GenericCarouselCardVM(
            id = SharedInstanceHolderA,
            header = card.header,
            body = card.body,
            action = card.action,
            intent = ScreenAction.AuthChangeAction(state = AuthenticationState.REQUESTED)
        )
    }

    // The id SharedInstanceHolderB is the one the adapter checks to redraw all rows when the list
    // grows from only this card. The deep link target comes from schedulePath, not from the card.
    protected open fun mapLinkCard(card: LinkCard): TodayListItem {
        val uri = Uri.parse(schedulePath)
        return GenericCarouselCardVM(
            id = SharedInstanceHolderB,
            header = card.header,
            body = card.body,
            action = card.action,
            intent = ScreenAction.DeepLinkAction2(uri)
        )
    }

    protected open fun mapSession(session: DefaultScheduleSessionItem): SessionCarouselCardVM {
        // A preset timeDisplay is used for both halves of the pair. Otherwise the start and stop
        // times are formatted into the pair.
        val time = session.timeDisplay?.let { Pair(it, it) } ?: dateFormatter.formatTimeRange(session.timeStart, session.timeStop)
        return SessionCarouselCardVM(
            id = session.id,
            time = time,
            body = session.title,
            actions = session.actions
        )
    }

    // This returns null when no transformer is registered for the item's object type.
    protected open fun mapItem(item: NamedScheduleItem): TodayListItem? {
        return transformerMap[item.id.objectType]?.invoke(dateFormatter, item)
    }

    // The output keeps the input order, minus the cards that map to null.
    open fun mapCards(cards: List<TodayCard>): List<TodayListItem> {
        return cards.mapNotNull { card ->
            when (card) {
                is GenericCard -> {
                    mapCard(card)
                }

                is LinkCard -> {
                    mapLinkCard(card)
                }

                is SessionCard -> {
                    mapSession(card.session)
                }

                is ScheduleCard -> {
                    mapItem(card.item)
                }

                else -> {
                    null
                }
            }
        }
    }
}
