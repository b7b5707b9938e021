/*
 * Synchronises favorites in both directions. buildPayload reads unsynchronised rows from each
 * store, turns them into JSON arrays keyed by type, and records each sent row id in the caller's
 * map. applyResponse receives that same map, writes the server's favorites into the local stores,
 * and posts change events. The map must be filled by buildPayload before applyResponse runs,
 * because applyResponse's finally block marks exactly those ids as synchronised.
 */
package app.favorites

import android.database.Cursor

import app.bus.EventBus
import config.FavoritesConfig
import app.engagement.AttendeeFavorites
import app.engagement.DatedEntry
import app.engagement.EventDataTable
import app.engagement.EventFavorites
import app.engagement.FavoritesStore
import app.engagement.VenueSyncStore
import app.events.EventBusMessage
import app.eventbus.EventRepository
import app.events.FavoriteGroup
import app.sync.FavoriteSyncApi
import app.util.AppLog
import app.util.CursorUtil
import app.util.DateUtil

import com.selbero.azimov.model.Attendee
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.model.Event
import com.selbero.azimov.model.EventType
import com.selbero.azimov.model.Venue

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as the payload handler for favoriteSyncApi: it builds the request body and consumes the
 * response.
 */
class ProxyFavoriteSyncStrategy(
    private val favoriteSyncApi: FavoriteSyncApi,
    private val eventBus: EventRepository,
    private val coroutineScope: CoroutineScope
) : FavoriteSyncApi.SyncPayloadHandler {
    /**
     * Read once at construction, and used by buildPayload, applyResponse and its finally block
     * alike, so the same type strings key the JSON and the id map.
     */
    val favoriteTypes: Array<String> = favoriteSyncApi.syncTypes

    override fun buildPayload(unsynchronized: MutableMap<String, MutableList<Int>>): JSONObject {
        val payload = JSONObject()

        for (type in favoriteTypes) {
            // A type with no matching store yields null and is skipped by continue, so it never
            // appears in the payload or the id map.
            val cursor = when (type) {
                "venue_list" -> VenueSyncStore.getUnsyncedFavorites()
                "index_list" -> FavoritesStore.queryUnsynced()
                "attendee_list" -> AttendeeFavorites.getUnsyncedFavorites()
                "schedule_list" -> EventFavorites.getUnsyncedFavorites()
                else -> null
            } ?: continue

            // Fills both payload and unsynchronized for this type and always closes the cursor.
            addUnsynchronisedFavorites(type, payload, cursor, unsynchronized)
        }

        return payload
    }

    override fun applyResponse(jsonObject: JSONObject, unsynchronized: Map<String, List<Int>>) {
        // Returns at once; all response handling happens later inside a coroutine started in the
        // injected scope.
        coroutineScope.launch {
            try {
                // When applying is not allowed the list is empty, so nothing is written, but the
                // finally block still marks the sent ids.
                val types = if (favoriteSyncApi.isApplyAllowed()) favoriteTypes.toMutableList() else mutableListOf()
                val order = FavoritesConfig().typeOrder()

                // Each code in the configured array removes its type from those applied. For
                // example, ["e","v"] leaves index_list and attendee_list. Unknown codes are only
                // logged.
                for (i in 0 until order.length()) {
                    when (order.get(i)) {
                        "e" -> types.remove("schedule_list")
                        "et" -> types.remove("index_list")
                        "a" -> types.remove("attendee_list")
                        "v" -> types.remove("venue_list")
                        else -> AppLog.verbose("ProxyFavoriteSyncStrategy", "Cannot process type ${order.get(i)}.")
                    }
                }

                for (type in types) {
                    val favoritesArray = jsonObject.optJSONObject("favorites")?.optJSONArray(type)
                    // A missing favorites object, a missing array for this type, or an empty array
                    // all skip the type without opening a transaction.
                    if (favoritesArray == null || favoritesArray.length() <= 0) {
                        continue
                    }

                    val markedFavorites = mutableListOf<FavoriteGroup.GroupEntry>()
                    // One transaction per type. If getJSONObject throws, setTransactionSuccessful
                    // is never reached, so endTransaction rolls back this type's writes and the
                    // outer catch stops the remaining types.
                    val db = EventDataTable.openDatabase()
                    try {
                        db.beginTransaction()
                        for (i in 0 until favoritesArray.length()) {
                            val favorite = favoritesArray.getJSONObject(i)
                            val objectId: Long
                            val customValue: Int
                            val timestampRaw: String
                            try {
                                objectId = favorite.getLong("object_id")
                                customValue = favorite.getInt("value")
                                timestampRaw = favorite.getString("timestamp")
                            } catch (e: JSONException) {
                                AppLog.verbose("ProxyFavoriteSyncStrategy", "processSyncResponse: Invalid json in favorites array item: $i: $jsonObject")
                                continue
                            }
                            // Tries the UTC date-time format first, then ISO 8601, and rewrites a
                            // parsed value in UTC format. If both fail, the raw string is stored
                            // and updated stays null.
                            val updated = DateUtil.parseUtcDateTime(timestampRaw) ?: DateUtil.parseIso8601(timestampRaw)
                            val timestamp = updated?.let { DateUtil.formatUtcDateTime(it) } ?: timestampRaw

                            // Routes each item to its own store, passing the literal 1 and the
                            // server's value and timestamp.
                            val model: DataObject? = when (type) {
                                "schedule_list" -> {
                                    val event = Event(objectId)
                                    val dated = DatedEntry(updated, event, customValue)
                                    favoriteSyncApi.favoriteWriter.dispatch(dated, 1, null)
                                    event
                                }
                                "venue_list" -> {
                                    val venue = Venue(objectId)
                                    VenueSyncStore.queueUpdate(venue, 1, null, customValue, timestamp)
                                    venue
                                }
                                "index_list" -> {
                                    val type = EventType(objectId)
                                    FavoritesStore.saveFavorite(type, 1, customValue, timestamp)
                                    type
                                }
                                "attendee_list" -> {
                                    val attendee = Attendee(objectId)
                                    AttendeeFavorites.queueUpdate(attendee.serialId, 1, customValue, timestamp, 1)
                                    attendee
                                }
                                else -> null
                            }

                            // The entry is added even when model is null for an unmatched type.
                            markedFavorites.add(FavoriteGroup.GroupEntry(model))
                        }

                        db.setTransactionSuccessful()
                    } finally {
                        db.endTransaction()
                    }

                    // Runs after the transaction has ended, once per applied type, on the main
                    // dispatcher.
                    withContext(Dispatchers.Main) {
                        sendFavoriteChangeEvent(markedFavorites)
                    }
                }
            } catch (e: JSONException) {
                AppLog.verbose("ProxyFavoriteSyncStrategy", "Error when reading the favorites sync response: ${e.message}")
            } finally {
                // The sent entries are marked as synchronised whatever the outcome of the response
                for (type in favoriteTypes) {
                    // Types whose sent id list is absent or empty are skipped.
                    val ids = unsynchronized[type]
                    if (ids.isNullOrEmpty()) {
                        continue
                    }
                    when (type) {
                        "schedule_list" -> EventFavorites.markSynchronised(ids)
                        "venue_list" -> VenueSyncStore.markSynchronised(ids)
                        "index_list" -> FavoritesStore.markSynced(ids)
                        "attendee_list" -> AttendeeFavorites.markSynchronised(ids)
                    }
                }
            }
        }
    }

    /**
     * Reads columns by position: 0 is the local row id, 1 the object id, 2 the timestamp string, 3
     * the value. Only the row id goes into the map; the others are serialised.
     */
    protected fun addUnsynchronisedFavorites(
        type: String,
        favorites: JSONObject,
        unSynchronisedFavorites: Cursor,
        unSynchronisedFavoritesIds: MutableMap<String, MutableList<Int>>
    ) {
        try {
            // An empty cursor adds neither a JSON key nor a map entry, and the cursor is still
            // closed in finally.
            if (unSynchronisedFavorites.count == 0) {
                return
            }
            val entries = JSONArray()

            while (unSynchronisedFavorites.moveToNext()) {
                val db_id = unSynchronisedFavorites.getInt(0)
                val objectId = unSynchronisedFavorites.getInt(1)
                val updatedTimestamp =
                    unSynchronisedFavorites.getString(2)
                val customValue = unSynchronisedFavorites.getInt(3)

                // Create the id list for this type if it is missing
                if (unSynchronisedFavoritesIds[type] == null) {
                    // The list is created on the first row, so a type is keyed only if it has
                    // rows.
                    unSynchronisedFavoritesIds[type] = ArrayList()
                }
                // Now add the number
                unSynchronisedFavoritesIds[type]?.add(db_id)

                //Save data
                val entry = JSONObject()
                entry.put("object_id", objectId.toLong())
                // Converts the stored UTC-format timestamp to ISO 8601 for the request, the
                // reverse of the parsing in applyResponse.
                entry.put("timestamp", DateUtil.toIso8601(DateUtil.parseUtcDateTime(updatedTimestamp)))
                entry.put("value", customValue)
                entries.put(entry)
            }
            // The array is attached only after every row has been read, so a JSONException leaves
            // this type out of the payload.
            favorites.put(type, entries)
        } catch (e: JSONException) {
            AppLog.verbose("ProxyFavoriteSyncStrategy", "Error when building the favorites JSON payload: ${e.message}")
        } finally {
            CursorUtil.closeQuietly(unSynchronisedFavorites)
        }
    }

    /**
     * Sends the same list twice: synchronously through EventBus, and through the injected
     * repository in a newly launched coroutine.
     */
    private fun sendFavoriteChangeEvent(list: List<FavoriteGroup.GroupEntry>) {
        EventBus.post(FavoriteGroup(list, this))
        coroutineScope.launch {
            eventBus.publish(EventBusMessage(FavoriteGroup(list, this@ProxyFavoriteSyncStrategy)))
        }
    }

    companion object {

    }
}
