/*
 * Fetches the user's event registrations from the proxy registrations endpoint and turns them into
 * dated entries for the local store. syncRegistration sends the request with the stored sso id and
 * token. Its callback parses the JSON, builds a map keyed by object id, adds active events missing
 * from it and dispatches the values before reporting success. A parse failure, a non-zero error
 * code or a failed call reports false.
 */
package app.registration

import app.api.ApiResponse
import app.api.ObjectRecord
import app.dispatch.Dispatcher
import app.engagement.DatedEntry
import app.engagement.EventFavorites
import config.FavoritesConfig
import app.api.ApiEndpoint
import app.proxy.ProxyRequestFactory
import app.proxy.asProxyException
import app.sync.SyncPrefs
import app.ui.details.BooleanCallback
import app.util.AppLog
import app.util.DateUtil
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.selbero.azimov.model.Event

open class EventRegistrationSync {
    private val logTag = EventRegistrationSync::class.java.simpleName

    /**
     * Only active events with extraCount 1 whose originalSerial is not already a key are added,
     * with no date and sort index 0. The lookup uses a copy taken before the loop, so server
     * registrations are never overwritten.
     */
    protected fun addMissingEvents(syncFavoritesMap: HashMap<String, DatedEntry<Event>>) {
        val registrationMapCopy = syncFavoritesMap.toMap()
        val extraCountEvents = EventFavorites.getActiveEvents()
            .filter { it.extraCount == 1 && !registrationMapCopy.containsKey(it.originalSerial) }
        for (event in extraCountEvents) {
            syncFavoritesMap[event.originalSerial] = DatedEntry(null, event, 0)
        }
    }

    /**
     * Records without an objectId are skipped, and a later record with the same objectId replaces
     * an earlier one. A null records array gives an empty map. A "Waitlisted" record with a
     * timestamp becomes an entry with the parsed date and sort index 2.
     */
    protected fun buildRegistrationMap(records: Array<ObjectRecord>?): HashMap<String, DatedEntry<Event>> {
        val registrations = HashMap<String, DatedEntry<Event>>()
        records?.forEach {
            val objectId = it.objectId ?: return@forEach
            val status = it.status
            val timestamp = it.timestamp
            val registeredDate = if (timestamp == null) null else DateUtil.parseIso8601(timestamp)
            /*
               other     : 0
               registered: 1
               waitlisted: 2
               alternate: 3
            */
            val sortIndex = when (status) {
                "Registered" -> 1
                "Waitlisted" -> 2
                "Alternate" -> 3
                else -> 0
            }

            registrations[objectId] =
                DatedEntry(
                    registeredDate,
                    Event(Event.getSerialByName(objectId)),
                    sortIndex
                )
        }

        return registrations
    }

    /**
     * Malformed JSON is logged at verbose level and yields null rather than throwing.
     */
    protected fun parseResponse(jsonString: String): ApiResponse? {
        return try {
            Gson().fromJson(jsonString, ApiResponse::class.java)
        } catch (e: JsonSyntaxException) {
            AppLog.verbose(logTag, "parseResponse: ${e}")
            null
        }
    }

    fun syncRegistration(
        callback: BooleanCallback?,
        ssoId: String = SyncPrefs.getPref("external_user_id", ""),
        ssoToken: String = SyncPrefs.getPref("external_token", ""),
    ) {
        val factory = ProxyRequestFactory(FavoritesConfig())
        val params: HashMap<String, Any> = hashMapOf("sso_id" to ssoId, "sso_token" to ssoToken)

        val call = factory.createRequest(ApiEndpoint.REGISTRATIONS)
            .get()
            .withParams(params)

        call.withCallback { success, jsonString, _ ->
            if (success) {
                // Create hashmap of event registration serial & dates
                val response = parseResponse(jsonString)

                // A null response also lands in the else branch, so callers get false without a
                // log line.
                when (response?.errorCode) {
                    0 -> {
                        val records = response.data?.registrations
                        val syncFavoritesMap = buildRegistrationMap(records)
                        // Add active events that are missing from the registrations
                        addMissingEvents(syncFavoritesMap)

                        // Update local data store
                        Dispatcher().dispatch(syncFavoritesMap.values.toList())

                        callback?.onResult(true)
                        return@withCallback
                    }
                    else -> {
                        if (response != null) {
                            AppLog.verbose(
                                logTag,
                                "GET registrations call failed with error_code=${response.errorCode}, msg=${response.msg}"
                            )
                        }
                        callback?.onResult(false)
                        return@withCallback
                    }
                }
            } else {
                // On a failed call, execution falls through to the final onResult, which then
                // reports false.
                call.asProxyException()
            }
            callback?.onResult(success)
        }

        call.enqueue()
    }
}
