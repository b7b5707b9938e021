/*
 * Inserts sponsorship tiles into a schedule list. Each schedule list or sponsorship update is
 * combined with the latest value of the other. A sponsored item is added after every
 * displayInterval-th entry that is not a separator. Assets are used in turn and start again from
 * the first when the list outlasts them. The list passes through unchanged when the interval is
 * not positive or there are no assets.
 */
package app.sponsorship4

import app.sessions.SessionItemConverter
import app.sponsorship2.SponsorshipData
import com.pritelor.core.model.ObjectIdentifier
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.rxkotlin.Observables
import java.time.ZonedDateTime
import schedule2.ScheduleSeparator
import schedule2.ScheduleItem
import sponsorship.data.SponsorshipRepository
import sponsorship4.SponsorshipScheduleItem

/**
 * Transformer that inserts sponsorship items into the schedule list.
 */

internal open class SponsoredScheduleSource(
    private val repository: SponsorshipRepository,
) : SessionItemConverter {

    /**
     * The id joins the sponsorship type with the running item count, so each tile inserted into
     * one list gets its own id.
     */
    protected open fun createSponsoredItem(item: SponsorshipData.Asset, i: Int, time: ZonedDateTime?): SponsorshipScheduleItem =
        SponsorshipScheduleItem(
            ObjectIdentifier(
                sponsorship,
                i.toString(),
            ),
            item.images.map { SponsorshipScheduleItem.Image(it.url, it.width, it.height) },
            item.altText,
            item.altTextColor,
            item.link,
            item.color,
            time,
        )

    companion object {
        private fun combineWithSponsorship(source: SponsoredScheduleSource, t: Pair<List<ScheduleItem>, SponsorshipData>): List<ScheduleItem> {
            val sponsorshipData = t.second
            val schedule = t.first

            if (sponsorshipData.configuration.displayInterval > 0 && sponsorshipData.assets.isNotEmpty()) {
                val offset = sponsorshipData.configuration.displayInterval
                val assetCount = sponsorshipData.assets.size
                // Starts at -1 so the first counted entry has count 0.
                var itemCount = -1

                return schedule.flatMap { scheduleItem ->
                    val itemList = mutableListOf<ScheduleItem>()
                    itemList.add(scheduleItem)

                    // Separators stay in the list but are not counted, and no tile is ever added
                    // after one.
                    val isEmbedded = scheduleItem is ScheduleSeparator

                    if (!isEmbedded) {
                        itemCount++
                    }

                    // With interval 3, the entries counted 2, 5 and 8 get a tile after them.
                    if (((1 + itemCount) % offset == 0) && !isEmbedded) {
                        // With interval 3 and two assets, counts 2, 5 and 8 give indices 0, 1 and
                        // 0.
                        val index = (itemCount / offset) % assetCount
                        // The tile takes the day of the entry it follows.
                        itemList.add(source.createSponsoredItem(sponsorshipData.assets[index], itemCount, scheduleItem.day))
                    }

                    itemList
                }
            } else {
                return schedule
            }
        }
    }

    /**
     * combineLatest emits only after both sources have emitted, then again on every change to
     * either, and the whole list is rebuilt each time.
     */
    override fun apply(upstream: Observable<List<ScheduleItem>>): ObservableSource<List<ScheduleItem>> =
        Observables.combineLatest(
            upstream,
            repository.observeSponsorships(),
        )
            .map { pair ->
                combineWithSponsorship(this, pair)
            }
}
