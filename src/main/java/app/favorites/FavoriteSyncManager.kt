/*
 * Pushes locally stored favorites to a remote favorites service and writes the server's answer
 * back into local storage. sendFavoritesToServer collects items with loadFavItems for each
 * configured type and sends them through the sync service on the coroutine scope. On success it
 * passes the response to processResponse, which saves server favorites inside one database
 * transaction, can clear stale ones per category, and then posts the updated group. After
 * broadcasting a SyncResultEvent, the flow either goes through the registration gate or calls the
 * base class sync directly, and finally reports to the callback.
 */
package app.favorites

import app.config.AppConfig
import app.engagement.DatedEntry
import app.engagement.EventDataTable
import app.engagement.FavoritesStore
import app.engagement.VenueSyncStore
import app.bus.EventBus
import app.events.FavoriteGroup.GroupEntry as FavoriteGroupItem
import app.extensions.defaultInstance
import app.extensions.getAppComponent2
import config.FavoritesConfig
import app.proxy.MissingClusterGroupException
import app.proxy.ProxyHttpErrorException
import app.registration.EventRegistrationSync
import app.registration.ProxyRegistrationApi
import app.sync.FavoriteCursorProvider
import app.sync.FavoriteSyncApi
import app.ui.details.BooleanCallback
import app.util.ApiSigning
import app.util.AppLog
import app.util.DateUtil
import app.wiring.AppComponent
import com.pritelor.core.model.CoreModel
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.proxy.AlertPresenter
import com.pritelor.proxy.ErrorMessageResolver
import com.pritelor.proxy.favs.data.ProxyFavsItem
import com.pritelor.proxy.favs.data.response.ProxyFavsResponse
import com.selbero.azimov.model.Attendee
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.model.Event
import com.selbero.azimov.model.EventType
import com.selbero.azimov.model.Venue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteException
import java.util.Date

/**
 * Sync manager for ProxyFavs
 */
open class FavoriteSyncManager(
    private val proxyFavoriteSyncService: FavsSyncService = FavsSyncServiceImpl(),
    config: FavoritesConfig = FavoritesConfig(),
    private val favsHelper: FavoritesHelper = FavoritesHelper(config),
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.Main + SupervisorJob()),
    private val proxyHttpMessageHandler: ErrorMessageResolver = ErrorMessageResolver(),
    private val proxyHelper: AlertPresenter = AlertPresenter()
) : FavoriteSyncApi() {

    /**
     * Used only by runGatedSync; the status its syncRegistration reports decides whether the base
     * sync follows.
     */
    private val requestGate: EventRegistrationSync

    init {
        requestGate = EventRegistrationSync()
    }

    /**
     * Exposes the helper to subclasses, which need the same favTypes and short-type mapping this
     * class uses.
     */
    protected fun getFavsHelper(): FavoritesHelper {
        return favsHelper
    }

    /**
     * Reads one category's rows from the favorites cursor, where column 1 is the local id, column
     * 2 the timestamp and column 3 the value. A row is skipped if its timestamp does not parse or
     * format to a non-empty string, if it has no original serial, or if toShortType returns null.
     * A category outside the four handled ones yields an empty list, and so does a null cursor.
     * The cursor is closed in finally, even if reading throws.
     */
    protected open fun loadFavItems(favType: SyncCategory): List<ProxyFavsItem> {
        val favItems = mutableListOf<ProxyFavsItem>()
        val cursor = FavoriteCursorProvider().getFavoritesCursor(favType) ?: return favItems

        try {
            while (cursor.moveToNext()) {
                // The local id serves both for the serial lookup and for building the data object
                // below.
                val event = cursor.getInt(1).toLong()
                // The timestamp is parsed as UTC and re-emitted as ISO 8601, so every item sent
                // carries one format.
                val value = DateUtil.parseUtcDateTime(cursor.getString(2))
                    ?.let { DateUtil.toIso8601(it) }
                    ?.takeIf { it.isNotEmpty() }
                    ?: continue
                val active = cursor.getString(3)
                // The item's objectId is this original serial, not the local id; processResponse
                // maps it back through findSerialById.
                val serial =
                    dataObjectService.findOriginalSerial(favType, event)
                        .takeIf { !it.isNullOrEmpty() }
                        ?: continue

                // Get the data object and short type from fav type
                val dataObject: DataObject? = when (favType) {
                    SyncCategory.event -> Event(event)
                    SyncCategory.index -> EventType(event)
                    SyncCategory.venue -> Venue(event)
                    SyncCategory.attendee -> Attendee(event)
                    else -> null
                }

                if (dataObject != null) {
                    favsHelper.toShortType(favType)?.let {
                        val favsItem = ProxyFavsItem(
                            type = it,
                            objectId = serial,
                            subtype = dataObject.detailsDisplayType,
                            timestamp = value,
                            value = active,
                            errorCode = null
                        )

                        favItems.add(favsItem)
                    }
                }
            }
        } finally {
            cursor.close()
        }

        return favItems
    }

    /**
     * Applies a server response to local storage. It returns early, writing and posting nothing,
     * if either database is unavailable. Server items that still have a newer local change are
     * skipped. The rest are saved per category, and the saved serials can then drive clearing.
     * Updates are posted only after the transaction ends without a caught error.
     */
    protected open fun processResponse(
        favsResponse: ProxyFavsResponse,
        originalUnsyncedFavItemList: List<ProxyFavsItem>,
        replaceLatestFavorites: Boolean
    ) {
        val db = EventDataTable.openDatabase() ?: return

        val dbLocalSource = defaultInstance().getAppComponent2(AppComponent::class)
            .createLocalSource()

        val dbLocal = dbLocalSource.getCurrentDatabase()?.nativeDatabase

        // clearFavorites takes this connection along with db, so the method cannot continue
        // without a sqlcipher database.
        if (dbLocal == null || dbLocal !is SQLiteDatabase) {
            return
        }

        // These collections record which objects the server returned, per category. The sets limit
        // clearing and the list is what gets posted.
        val filteredData = mutableListOf<FavoriteGroupItem>()
        val filteredEventSerials = mutableSetOf<Long>()
        val filteredIndexSerials = mutableSetOf<Long>()
        val filteredAttendeeSerials = mutableSetOf<Long>()
        val filteredVenueSerials = mutableSetOf<Long>()

        try {
            // Start the database transaction
            db.beginTransaction()

            // Filter local favorites and server-favorites not on local
            val localFavorites = favsHelper.favTypes
                .map { loadFavItems(it) }
                .reduce { acc, items -> acc + items }

            // Only process favorites that are not still in the queue to be processed
            var filteredLocalFavsList = localFavorites.excludeItems(originalUnsyncedFavItemList)
            val filteredResponseFavsList =
                favsResponse.favsList.excludeItems(filteredLocalFavsList)

            filteredResponseFavsList.forEach { favItem ->
                // get the requested data object and state
                val favoriteObjectType = favsHelper.fromShortType(favItem.type)

                if (favoriteObjectType == null) {
                    AppLog.verbose("ProxyFavoriteSyncApi", "Unable to resolve FavoriteObjectType for ${favItem.subtype}."
                    )
                    return@forEach
                }

                // A result of -1 means no local object has that original serial, and the item is
                // skipped.
                val serial = dataObjectService
                    .findSerialById(favoriteObjectType, favItem.objectId)
                    .takeIf { it != -1L }

                if (serial == null) {
                    AppLog.verbose("ProxyFavoriteSyncApi", "No serial found for original serial ${favItem.objectId}."
                    )
                    return@forEach
                }

                var dataObject: DataObject
                // An error code that is null or 0 counts as a favorite, giving isFav 1 and
                // pendingState 2. Any other code gives 0 and 0. A value that is missing or not
                // numeric becomes a syncCount of 0.
                val isFav = if (favItem.errorCode == null || favItem.errorCode == 0) 1 else 0
                val pendingState = if (isFav == 1) 2 else 0
                val syncCount = favItem.value?.toIntOrNull() ?: 0
                val currDate = Date()

                // Each category saves through its own store. It then records the serial for
                // clearing and adds the object to the posted group. Unsupported categories are
                // only logged.
                when (favoriteObjectType) {
                    SyncCategory.event -> {
                        dataObject = Event(serial)
                        dataObjectService.saveEventFavorite(
                            DatedEntry(currDate, dataObject, syncCount),
                            pendingState,
                            null,
                        )
                        filteredEventSerials.add(serial)
                        filteredData.add(FavoriteGroupItem(dataObject))
                    }
                    SyncCategory.index -> {
                        dataObject = EventType(serial)
                        FavoritesStore.saveFavoriteBySync(dataObject, isFav, syncCount, currDate.toString(), pendingState)
                        filteredIndexSerials.add(serial)
                        filteredData.add(FavoriteGroupItem(dataObject))
                    }
                    SyncCategory.venue -> {
                        dataObject = Venue(serial)
                        VenueSyncStore.saveVenue(dataObject, isFav, syncCount, currDate.toString(), pendingState)
                        filteredVenueSerials.add(serial)
                        filteredData.add(FavoriteGroupItem(dataObject))
                    }
                    SyncCategory.attendee -> {
                        dataObjectService.saveAttendee(serial, isFav, syncCount, currDate.toString(), pendingState)
                        filteredAttendeeSerials.add(serial)
                        filteredData.add(FavoriteGroupItem(Attendee(serial)))
                    }
                    else -> {
                        AppLog.verbose("ProxyFavoriteSyncApi", "Unsupported short type ${favItem.subtype}. Ignoring."
                        )
                    }
                }
            }

            // Clear any items not explicitly returned in the response as unsynced.
            if (replaceLatestFavorites) {
                // Clearing needs the event code, so nothing is cleared when it is null.
                val dbName =
                    CoreModel.getInstance().getComponent(AppInfoProvider::class.java).appInfo.eventCode

                if (dbName != null) {
                    // A category is cleared only when the server returned at least one item for
                    // it. A category missing from the response keeps its local favorites.
                    if (filteredEventSerials.isNotEmpty()) {
                        favsHelper.clearFavorites(
                            SyncCategory.event,
                            db,
                            dbLocal,
                            dbName,
                            filteredEventSerials
                        )
                    }
                    if (filteredIndexSerials.isNotEmpty()) {
                        favsHelper.clearFavorites(
                            SyncCategory.index,
                            db,
                            dbLocal,
                            dbName,
                            filteredIndexSerials
                        )
                    }
                    if (filteredAttendeeSerials.isNotEmpty()) {
                        favsHelper.clearFavorites(
                            SyncCategory.attendee,
                            db,
                            dbLocal,
                            dbName,
                            filteredAttendeeSerials
                        )
                    }
                    if (filteredVenueSerials.isNotEmpty()) {
                        favsHelper.clearFavorites(
                            SyncCategory.venue,
                            db,
                            dbLocal,
                            dbName,
                            filteredVenueSerials
                        )
                    }
                }
            }

            // Finish the transaction
            db.setTransactionSuccessful()
        } catch (sqlEx: SQLiteException) {
            // A caught SQLite or IllegalStateException returns before posting. The transaction was
            // never marked successful, so endTransaction rolls back the writes.
            AppLog.verbose("ProxyFavoriteSyncApi", "processResponse: ${sqlEx.message}"
            )
            return
        } catch (ise: IllegalStateException) {
            AppLog.verbose("ProxyFavoriteSyncApi", "processResponse: ${ise.message}"
            )
            return
        } finally {
            // This runs on every path and commits only if setTransactionSuccessful was reached.
            db.endTransaction()
        }

        // Post the updated favorites
        postFavoriteUpdates(filteredData)
    }

    /**
     * Items match on type, subtype and objectId only, so timestamp, value and errorCode
     * differences are ignored. An empty removal list returns the receiver itself. Each item is
     * checked against the whole removal list.
     */
    fun List<ProxyFavsItem>.excludeItems(
        itemsToRemove: List<ProxyFavsItem>
    ): List<ProxyFavsItem> {

        if (itemsToRemove.isEmpty()) {
            return this
        }

        return filter { item ->
            itemsToRemove.none { toBeRemoved ->
                toBeRemoved.type == item.type &&
                        toBeRemoved.subtype == item.subtype &&
                        toBeRemoved.objectId == item.objectId
            }
        }
    }

    /**
     * The base sync runs only when the gate reports true and the favorites sync counted as
     * current. Otherwise the callback receives the gate's status, which may be null or false.
     */
    protected open fun runGatedSync(callback: BooleanCallback?, isCurrent: Boolean) {
        requestGate.syncRegistration(BooleanCallback { status ->
            handleSyncResult(isCurrent, callback, status)
        })
    }

    private fun handleSyncResult(isCurrent: Boolean, callback: BooleanCallback?, status: Boolean?) {
        if (status == true && isCurrent) {
            runBaseSync(callback)
            return
        }

        callback?.onResult(status)
    }

    /**
     * This calls the superclass implementation directly, skipping this class's override, so sync
     * is not re-entered through sendFavoritesToServer.
     */
    protected fun runBaseSync(callback: BooleanCallback?) {
        super.sendFavoritesToServer(callback)
    }

    /**
     * The handler shares this manager, eventStore and the same coroutine scope.
     */
    override fun createSyncHandler(): SyncPayloadHandler {
        return ProxyFavoriteSyncStrategy(
            this,
            eventStore,
            coroutineScope
        )
    }

    /**
     * Without network this returns at once and the callback is never invoked.
     */
    override fun sendFavoritesToServer(callback: BooleanCallback?) {
        if (!ApiSigning.requireNetwork()) {
            return
        }

        // Check if we should proceed with the favorites sync
        val favoriteTypes = favsHelper.favTypes

        // With external sync disabled or no types configured, only the superclass sync runs.
        if (!AppConfig.isFavoriteExternalSyncEnabled() || favoriteTypes.isEmpty()) {
            super.sendFavoritesToServer(callback)
            return
        }

        // Run the sync on a coroutine scope
        coroutineScope.launch {
            val unsyncedFavs = mutableListOf<ProxyFavsItem>()

            favoriteTypes.forEach { favType ->
                unsyncedFavs.addAll(loadFavItems(favType))
            }

            // These two exceptions first show an alert or toast. They are then turned into a
            // response with errorCode -1, which counts as a failed sync. Other exceptions are not
            // caught here.
            val response = try {
                proxyFavoriteSyncService.syncFavorites(unsyncedFavs)
            } catch (ex: MissingClusterGroupException) {
                proxyHelper.showAlert()
                ProxyFavsResponse("MissingClusterGroupException thrown", listOf(), -1)
            } catch (ex: ProxyHttpErrorException) {
                proxyHttpMessageHandler.showErrorToast(
                    ex.requestUrl,
                    ex.errorCode,
                    ex.writeMethod,
                    ex.fallbackErrorMessage
                )
                ProxyFavsResponse("HTTP error exception thrown", listOf(), -1)
            }

            // A null error code counts as success. For example, -1 or 400 means failure, and
            // processResponse is skipped.
            val syncSuccess = (response.errorCode ?: 0) == 0

            if (syncSuccess) {
                // Passing true allows processResponse to clear local favorites not returned by the
                // server.
                processResponse(response, unsyncedFavs, true)
            }

            // Broadcast the result of our sync request
            EventBus.post(SyncResultEvent(syncSuccess))

            // Only proceed if we successfully synced our favorites to the server.
            val isCurrent = favsHelper.isSyncFavoritesEnabled && syncSuccess

            // When the sync helper is a ProxyRegistrationApi, the result goes through the
            // registration gate first.
            if (CoreModel.getInstance().createSyncHelper() is ProxyRegistrationApi) {
                runGatedSync(callback, isCurrent)
            } else {
                if (isCurrent) {
                    runBaseSync(callback)
                } else {
                    callback?.onResult(syncSuccess)
                }
            }
        }
    }

    companion object {
    }
}
