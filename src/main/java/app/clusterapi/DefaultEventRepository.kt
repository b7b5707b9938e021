/*
 * Loads an app's event list through a Store that fetches from EventApi, persists results in
 * EventStore and keeps them in memory for the configured refresh interval. A refresh deadline kept
 * in GlobalPreferences decides whether getEvents also refetches: each fetched Data response pushes
 * it one interval ahead, and each Error sets it to zero. Every fetch also republishes counts and
 * ids through the state flow. refreshEvents forces a fetch and folds its outcome into an
 * EventResult, while clearLocal wipes stored events, the deadline and the state.
 */
package app.clusterapi

import app.multievent.MultiEventConfig
import com.dropbox.android.external.store4.Fetcher
import com.dropbox.android.external.store4.MemoryPolicy
import com.dropbox.android.external.store4.ResponseOrigin
import com.dropbox.android.external.store4.SourceOfTruth
import com.dropbox.android.external.store4.Store
import com.dropbox.android.external.store4.StoreBuilder
import com.dropbox.android.external.store4.StoreRequest
import com.dropbox.android.external.store4.StoreResponse
import com.selbero.azimov.model.GlobalPreferences
import kotlin.time.DurationUnit
import kotlin.time.ExperimentalTime
import kotlin.time.toDuration
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filterNot
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach

@OptIn(ExperimentalTime::class)
internal class DefaultEventRepository(
    private val appCode: String,
    val megConfig: MultiEventConfig,
    eventApi: EventApi,
    private val eventStore: EventStore
) : EventRepository {

    /**
     * Holds the refresh deadline that getEvents reads and that cacheTimestamp and resetTimestamp
     * write.
     */
    private val cache = GlobalPreferences.getInstance()

    val cacheKey get() = appCode

    private val store: Store<String, List<EventDTO>> = StoreBuilder.from(
        fetcher = Fetcher.of {
            val result = eventApi.loadEvents(it)
            // State is updated before the empty check, so an empty fetch still resets the counts
            // to zero before failing.
            updateState(result)
            if (result.isEmpty()) {
                // Throwing makes the store report an empty fetch as an error, which cacheTimestamp
                // then turns into a zero deadline.
                throw Throwable("No events available")
            }
            result
        },
        sourceOfTruth = SourceOfTruth.of(
            reader = eventStore::getEvents,
            writer = eventStore::saveEvents,
            deleteAll = eventStore::deleteEvents
        )
    ).cachePolicy(
        MemoryPolicy.builder<Any, Any>()
                .setExpireAfterWrite(megConfig.refreshIntervalMillis.toDuration(DurationUnit.MILLISECONDS))
                .build()
    ).build()

    private fun <T> Flow<StoreResponse<T>>.cacheTimestamp(): Flow<StoreResponse<T>> {
        return onEach { storeResponse ->
            when (storeResponse) {
                is StoreResponse.Data -> {
                    // Fresh data from the fetcher: record when the cached data expires
                    if (storeResponse.origin == ResponseOrigin.Fetcher) {
                        cache.putLong(
                            CACHE_KEY_TIMESTAMP,
                            System.currentTimeMillis() + megConfig.refreshIntervalMillis
                        )
                    }
                }
                is StoreResponse.Error -> {
                    // A zero deadline makes the next getEvents call refetch.
                    resetTimestamp()
                }
                else -> {}
            }
        }
    }

    private fun resetTimestamp() {
        cache.putLong(CACHE_KEY_TIMESTAMP, 0)
    }

    private val mutableState = MutableStateFlow(EventRepositoryState())
    override val state = mutableState.asStateFlow()

    override fun getEvents(): Flow<List<EventDTO>> {
        // Example: a deadline of 0 (unset, or after an error) makes refresh true; after a fetch at
        // t with a 60000 ms interval, a call at t+30000 reuses the cache and one at t+60000
        // refetches.
        val cacheBreaker = System.currentTimeMillis() >= cache.getLong(CACHE_KEY_TIMESTAMP, 0)
        return store.stream(StoreRequest.cached(cacheKey, refresh = cacheBreaker)).filterNot {
            it is StoreResponse.Loading
        }.cacheTimestamp().map {
            // An Error response throws here, so failures end the returned flow.
            it.requireData()
        }
    }

    override suspend fun clearLocal() {
        store.clearAll()
        cache.remove(CACHE_KEY_TIMESTAMP)
        mutableState.value = EventRepositoryState()
    }

    override suspend fun saveEvent(event: EventDTO): Boolean {
        // Drop the cached events for this app code
        store.clear(cacheKey)

        return eventStore.saveEvent(event)
    }

    override suspend fun refreshEvents(): EventResult {
        return try {
            val freshRequest = StoreRequest.fresh(cacheKey)
            val response = store.stream(freshRequest)
                .filterNot { it is StoreResponse.Loading }
                .cacheTimestamp()
                .first()

            // Turns an Error response into an exception, which is caught below as
            // EventResult.Error.
            response.throwIfError()

            val events = response.dataOrNull()

            // A null data value counts as not empty.
            EventResult.Success(empty = events?.isEmpty() ?: false)
        } catch (e: Throwable) {
            EventResult.Error(e)
        }
    }

    private fun updateState(events: List<EventDTO>?) {

        mutableState.value = if (events != null) {
            EventRepositoryState(
                eventCount = events.size,
                publicEventCount = events.count { !it.hasPrivateAccess },
                eventCodes = events.map { it.id }.toSet()
            )
        } else {
            EventRepositoryState()
        }
    }

    private companion object {
        const val CACHE_KEY_TIMESTAMP = "com.pritelor.multievent.cluster.timestamp"
    }
}
