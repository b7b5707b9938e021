/*
 * Attaches key/value extra data from several SessionLoader sources to the schedule items in an
 * Observable stream. For each upstream list, buildSchedule asks every loader about the items'
 * identifiers, and scan folds each non-empty result into one map per identifier. combineLatest
 * pairs the newest item list with that accumulated map, and attachExtraData hands each
 * ExtraDataCarrier item a copy of its entries. The map is created once per apply call and is
 * mutated across all emissions of that stream.
 */
package app.schedule4

import android.annotation.SuppressLint
import app.sessions.SessionListConverter
import app.sessions.SessionLoader
import com.pritelor.core.model.ObjectIdentifier
import io.reactivex.Observable
import io.reactivex.ObservableSource
import schedule2.ExtraData
import schedule2.NamedScheduleItem
import app.schedule5.ExtraDataCarrier

/** Combines extra session data with session by Session Id. */
open class ExtraDataSessionCombiner(
    protected open val extraDataSources: List<SessionLoader>
) : SessionListConverter {

    @SuppressLint("CheckResult")
    override fun apply(upstream: Observable<List<NamedScheduleItem>>): ObservableSource<List<NamedScheduleItem>> {
        // switchMap cancels loads for an older list, but entries already folded into this map
        // stay.
        val extraDataMap: MutableMap<ObjectIdentifier, MutableMap<String, Any>> = mutableMapOf()
        // scan emits its seed on subscription, so the first item list is combined with the
        // still-empty map and passed through unchanged.
        return Observable.combineLatest(
            upstream,
            upstream.switchMap(this::buildSchedule).scan(
                extraDataMap,
                this::addExtraData
            )
        ) { sessionItems, accumulatedExtraData ->
            attachExtraData(
                sessionItems,
                accumulatedExtraData
            )
        }
    }

    private fun buildSchedule(scheduleItemList: List<NamedScheduleItem>): ObservableSource<List<ExtraData>> {
        return Observable.merge(
            extraDataSources.map { loader ->
                // Build the list of request ids.
                val requestIds: List<ObjectIdentifier> =
                    scheduleItemList.map { item -> item.getObjectIdentifier() }
                loader.loadSessions(requestIds)
            }
        ).filter(this::isNotEmpty)
    }

    private fun isNotEmpty(items: List<*>): Boolean {
        return !items.isEmpty()
    }

    private fun addExtraData(
        extraDataMap: MutableMap<ObjectIdentifier, MutableMap<String, Any>>,
        extraDataList: List<ExtraData>
    ): MutableMap<ObjectIdentifier, MutableMap<String, Any>> {
        // Map extra data by session.
        for (extraData in extraDataList) {
            var extraMap: MutableMap<String, Any>? = extraDataMap.get(extraData.id)
            if (extraMap == null) {
                extraMap = mutableMapOf()
                extraDataMap.put(extraData.id, extraMap)
            }

            val value = extraData.value
            // A null value deletes the key, so a later source can clear an earlier one. For
            // example, ("a","color","red") followed by ("a","color",null) leaves an empty map
            // stored under "a".
            if (value == null) extraMap.remove(extraData.key) else extraMap.put(extraData.key, value)
        }

        return extraDataMap
    }

    /** Adds all extra data to the session item. */
    private fun attachExtraData(
        sessions: List<NamedScheduleItem>,
        extraDataMap: MutableMap<ObjectIdentifier, MutableMap<String, Any>>
    ): List<NamedScheduleItem> {
        // No extra data.
        if (extraDataMap.isEmpty()) {
            // No source has delivered data yet, so the items are returned unchanged.
            return sessions
        }
        // Add the data to the session.
        return sessions.map { item ->
            if (item is ExtraDataCarrier) {
                val sessionItem = item
                // Get extra data for the session.
                val data = extraDataMap.get(item.getObjectIdentifier())
                // A copy is passed so that the carrier never holds the shared accumulator. Items
                // without entries get null, and a result that is not a NamedScheduleItem falls
                // back to the original item.
                return@map (sessionItem.withExtraData(
                    if (data == null) null else data.toMutableMap()
                ) as? NamedScheduleItem) ?: item
            }
            item
        }
    }
}
