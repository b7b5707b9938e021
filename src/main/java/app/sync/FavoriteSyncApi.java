/*
 * Uploads locally unsynced favorites (or, with a voting category enabled, votes) to the
 * favorite_sync endpoint and writes the server's returned items back into the local stores. A call
 * to sync() checks in order: the endpoint, the sync token, and whether the database is new or a
 * sync or update flow is running. The atomic flag and the waiting-callback queue ensure only one
 * send is in flight, and calls made during it are answered together by one follow-up sync. A
 * handler chosen per send builds the payload while recording the local ids it sent under each list
 * key. finishSync then has the same handler apply the reply and mark those ids synced, posts a
 * SyncResultEvent, and calls the caller's callback.
 */
package app.sync;

import android.database.Cursor;

import app.api.ApiEndpoint;
import app.bus.EventBus;
import app.config.AppConfig;
import app.engagement.AttendeeFavorites;
import app.engagement.DatedEntry;
import app.engagement.EventDataTable;
import app.engagement.EventFavorites;
import app.engagement.FavoritesStore;
import app.engagement.VenueSyncStore;
import app.events.FavoriteGroup;
import app.events.FavoriteGroup.GroupEntry;
import app.dispatch.Dispatcher;
import app.map.config.SettingsHolder;
import app.events.EventBusMessage;
import app.eventbus.EventRepository;
import app.ui.details.BooleanCallback;
import app.util.AppLog;
import app.util.AppUtil;
import app.util.CursorUtil;
import app.util.DateUtil;
import app.util.ModelHelper;
import app.voting.VotingConfig;
import app.wiring.AppComponent;

import com.pritelor.core.model.CoreModel;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.DatabaseAccess;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.EventType;
import com.selbero.azimov.model.PreferencesStore;
import com.selbero.azimov.model.Venue;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteSyncApi {

    /**
     * Cached singleton; reset() clears it so the next getInstance() fetches a fresh one from
     * CoreModel.
     */
    protected static FavoriteSyncApi instance = null;
    /**
     * Receives a copy of every favorite group update through postFavoriteUpdates, alongside the
     * EventBus post.
     */
    public final EventRepository eventStore = CoreModel.getInstance().getComponent(SettingsHolder.class).getSettings();
    /**
     * Receives the schedule_list entries written by FavoriteSyncHandler.saveResponse; the same
     * dispatcher is handed to dataObjectService.
     */
    public final Dispatcher favoriteWriter = new Dispatcher();
    protected final FavoriteObjectService dataObjectService = new FavoriteObjectService(favoriteWriter);
    public boolean syncPending;
    /**
     * These strings are both the payload keys and the response keys, and FavoriteSyncHandler
     * builds and applies lists in this order.
     */
    private final String[] syncTypes = {"schedule_list", "index_list", "venue_list", "attendee_list"};
    /**
     * Handle of the 5 second retry scheduled by sync(); every sync() call cancels it first, so at
     * most one retry is pending.
     */
    private io.reactivex.disposables.Disposable pendingDisposable = null;
    /**
     * Set when sync() claims a run and cleared either on an early postponement or in
     * onSyncFinished.
     */
    private final AtomicBoolean syncInProgress = new AtomicBoolean();
    /**
     * Callbacks of sync() calls made while a run was active; the queue is also the lock that pairs
     * the claim in sync() with the drain in onSyncFinished.
     */
    private final Queue<BooleanCallback> waitingCallbacks = new ConcurrentLinkedQueue<>();

    /**
     * Used to force recreation of the sync helper.
     */
    public static void reset() {
        instance = null;
    }


    public static FavoriteSyncApi getInstance() {
        if (instance == null) {
            instance = CoreModel.getInstance().getFavoriteSyncApi();
        }

        return instance;
    }

    /**
     * The response is applied only on success, but the event and callback fire in both cases; with
     * FavoriteSyncHandler the apply runs on a background thread, so the event can be posted before
     * the local stores are updated.
     */
    private static void finishSync(SyncPayloadHandler handler, Map<String, List<Integer>> itemsDeleted, BooleanCallback callback, boolean success, ApiRequest apiRequest, JSONObject result) {
        if (success) {
            handler.applyResponse(result, itemsDeleted);
        }
        EventBus.post(new SyncResultEvent(success));
        if (callback != null) {
            callback.onResult(success);
        }
    }

    /**
     * Every queued caller receives the single result of the follow-up sync that served them.
     */
    private static void notifyCallbacks(List<BooleanCallback> callbacks, Boolean success) {
        for (BooleanCallback callback : callbacks) {
            callback.onResult(success);
        }
    }

    /**
     * Reads each row by column position (local id, remote object id, UTC timestamp string, value);
     * rows the filter accepts add their local id to itemsDeleted under objectType and add one JSON
     * item. For example, row (7, 1234, ts, 1) under schedule_list adds 7 to
     * itemsDeleted["schedule_list"] and {"object_id":1234,"timestamp":ISO-8601 of ts,"value":1} to
     * the array. An empty cursor adds no key, a cursor whose rows are all rejected adds an empty
     * array, and the cursor is closed in every case.
     */
    protected void addChangesToPayload(String objectType, JSONObject payload, Cursor cursor, Map<String, List<Integer>> itemsDeleted, ObjectFilter accept) {
        if (cursor == null) {
            return;
        }
        try {
            int count = cursor.getCount();
            if (count > 0) {
                final ColumnNameMap colNames = new ColumnNameMap();
                final String objectIdField = colNames.getColumnName(FavoriteField.object_id);
                final String timestampField = colNames.getColumnName(FavoriteField.timestamp);
                final String valueField = colNames.getColumnName(FavoriteField.value);

                JSONArray items = new JSONArray();
                while (cursor.moveToNext()) {
                    int index = 0;
                    int localId = cursor.getInt(index++);
                    long remoteId = cursor.getLong(index++);
                    String timestamp = cursor.getString(index++);
                    int value = cursor.getInt(index);
                    if (accept.matches(remoteId)) {
                        // The id list is created on first accepted row, sized to the row count as
                        // an upper bound.
                        if (itemsDeleted.get(objectType) == null) {
                            itemsDeleted.put(objectType, new ArrayList<>(cursor.getCount()));
                        }
                        itemsDeleted.get(objectType).add(localId);

                        JSONObject obj = new JSONObject();
                        obj.put(objectIdField, remoteId);
                        // Stored timestamps are in the local UTC date-time form and are sent as
                        // ISO 8601.
                        obj.put(timestampField, DateUtil.toIso8601(DateUtil.parseUtcDateTime(timestamp)));
                        obj.put(valueField, value);
                        items.put(obj);
                    }
                }
                payload.put(objectType, items);
            }
        } catch (JSONException e) {
            AppLog.verbose("FavoriteSyncApi", "Error when building the favorites JSON payload: " + e.getMessage());
        } finally {
            CursorUtil.closeQuietly(cursor);
        }
    }

    public String[] getSyncTypes() {
        return syncTypes;
    }

    /**
     * Returns null until a timestamp has been stored under PREF_FAVORITES_SYNC_LAST_TIMESTAMP, the
     * pref name sendFavoritesToServer gives the request as its timestamp key.
     */
    public Date getLastSyncTime(String key) {
        Date lastSyncTime = null;
        final String timestamp = PreferencesStore.getDefaultPreferences()
                .getString("PREF_FAVORITES_SYNC_LAST_TIMESTAMP", null);
        if (timestamp != null) {
            lastSyncTime = DateUtil.DateValue.parseUtc(timestamp).getDate();
        }
        return lastSyncTime;
    }

    /**
     * A new handler is made for each send, so the voting config is read again every time; an
     * enabled category switches the whole send to the vote list.
     */
    protected SyncPayloadHandler createSyncHandler() {
        VotingConfig votingConfig = new VotingConfig();
        SyncPayloadHandler handler;
        if (votingConfig.isCategoryEnabled()) {
            handler = new VoteSyncHandler(votingConfig.getCategoryId());
        } else {
            handler = new FavoriteSyncHandler();
        }
        return handler;
    }

    public boolean isSyncOnClickEnabled() {
        return AppConfig.isFavoriteSyncOnClick();
    }

    public boolean isFavoriteSyncEnabled() {
        ApiEndpoint endpoint = ApiEndpoint.favorite_sync;
        return endpoint.isEnabled();
    }

    public boolean isRetryAllowed() {
        return true;
    }

    /**
     * Gates whether items returned by the server are written locally, in both handlers.
     */
    public boolean isApplyAllowed() {
        return true;
    }

    /**
     * Two separate FavoriteGroup instances carry the same entries, one posted on the EventBus and
     * one published to eventStore.
     */
    protected void postFavoriteUpdates(List<GroupEntry> entries) {
        EventBus.post(new FavoriteGroup(entries, this));
        eventStore.publish(new EventBusMessage(new FavoriteGroup(entries, this)));
    }

    /**
     * buildPayload must run before the request is set up, because it fills itemsDeleted, which the
     * result handler later uses to mark exactly the sent rows as synced.
     */
    protected void sendFavoritesToServer(final BooleanCallback callback) {
        final SyncPayloadHandler payloadHandler = createSyncHandler();
        final Map<String, List<Integer>> itemsDeleted = new HashMap<>();

        final ApiRequest request;
        final JSONObject favoritesWrapper = new JSONObject();
        final JSONObject items = payloadHandler.buildPayload(itemsDeleted);
        request = AuthApiRequest.create(ApiEndpoint.favorite_sync);
        // With no local changes the request is a plain GET, which only downloads the server's
        // favorites; otherwise the body is {"version": ..., "favorites": {...}}.
        if (items.length() == 0) {
            request.get();
        } else {
            // On the first sync no version is stored, and org.json's put with a null value leaves
            // the "version" key out of the body.
            final String version = PreferencesStore.getDefaultPreferences()
                    .getString("PREF_FAVORITES_SYNC_VERSION", null);
            try {
                favoritesWrapper.put("version", version);
                favoritesWrapper.put("favorites", items);
            } catch (JSONException e) {
                AppLog.verbose("FavoriteSyncApi", "JSONException: " + e.getMessage());
            }
            request.withJsonObject(favoritesWrapper);
        }

        request.withObjectHandler((success, apiRequest, result) -> finishSync(payloadHandler, itemsDeleted, callback, success, apiRequest, result));
        // The cache key names the same version pref read above, so the version sent next time is
        // the one kept from this exchange.
        request.withCacheKey("PREF_FAVORITES_SYNC_VERSION")
                .withTimestampKey("PREF_FAVORITES_SYNC_LAST_TIMESTAMP")
                .enqueue();
    }

    /**
     * Case trace: endpoint disabled gives callback(true), and a missing sync token gives
     * callback(false). When the database is new or a flow is running, a null callback during a
     * running flow schedules retrySync in 5 seconds, while a non-null callback receives false. A
     * null callback with only a new database does nothing. If a run is already active the call is
     * queued; otherwise the send starts on a background thread.
     */
    public void sync(final BooleanCallback callback) {
        if (pendingDisposable != null) {
            pendingDisposable.dispose();
            pendingDisposable = null;
        }
        if (!isFavoriteSyncEnabled()) {
            if (callback != null) {
                callback.onResult(true);
            }
            return;
        }
        if (!AttendeeApi.getInstance().hasSyncToken()) {
            if (callback != null) {
                callback.onResult(false);
            }
            return;
        }
        final AppComponent component = CoreModel.getInstance().getComponent(AppComponent.class);
        final boolean isSyncInProgress = component.provideSyncFlow().isRunning();
        final boolean isUpdateInProgress = component.provideEventFlow().isRunning();
        //  while a synchronization or update is in progress the sync is postponed
        synchronized (waitingCallbacks) {

            if (!syncInProgress.getAndSet(true)) {

                final BooleanCallback startCallback = (success) -> onSyncFinished(callback, success);

                if (DatabaseAccess.isNewDatabase() || isUpdateInProgress || isSyncInProgress) {
                    if (callback == null && (isUpdateInProgress || isSyncInProgress)) {
                        // Only callback-less calls retry automatically, and retrySync also passes
                        // null, so while a flow keeps running the retry reschedules itself every 5
                        // seconds.
                        pendingDisposable = BackgroundExecutor.getInstance().getScheduler().schedule(this::retrySync, 5, TimeUnit.SECONDS);
                    } else if (callback != null) {
                        callback.onResult(false);
                    }
                    // The flag must be released on this early return, or every later sync() would
                    // be queued forever.
                    syncInProgress.set(false);
                    return;
                }

                //  the sync runs on a background thread
                BackgroundExecutor.getBackground().execute(() -> performSync(startCallback));
            } else {
                // This caller is not answered by the current run; it waits for the follow-up sync
                // that onSyncFinished starts.
                waitingCallbacks.add(success -> notifyCallback(callback, success));
            }

        }
    }

    /**
     * Answers the caller that started the run, then drains the queue and clears the flag under the
     * lock. If anyone waited, it starts exactly one more sync for all of them; for example, calls
     * B and C made during A's run share the result of one second run.
     */
    private void onSyncFinished(BooleanCallback callback, Boolean success) {

        if (callback != null) {
            callback.onResult(success);
        }

        List<BooleanCallback> callbacks;
        synchronized (waitingCallbacks) {
            callbacks = new LinkedList<>(waitingCallbacks);
            waitingCallbacks.clear();

            syncInProgress.set(false);
        }

        if (callbacks.size() > 0) {
            sync(nextSyncSuccess -> notifyCallbacks(callbacks, nextSyncSuccess));
        }
    }

    /**
     * Passes a null callback so this call can reschedule itself if the flows are still running.
     */
    private void retrySync() {
        sync(null);
    }

    private void performSync(final BooleanCallback callback) {
        sendFavoritesToServer(callback);
    }

    private static void notifyCallback(BooleanCallback callback, Boolean result) {
        if (callback != null) {
            callback.onResult(result);
        }
    }

    /**
     * Maps each FavoriteField to the JSON key used in payload items.
     */
    public static class ColumnNameMap {

        private Map<FavoriteField, String> columnNames;

        public ColumnNameMap() {
            Map<SyncCategory, String> tableNames = new HashMap<>();
            columnNames = new HashMap<>();
            columnNames.put(FavoriteField.event_id, "event_id");
            columnNames.put(FavoriteField.version, "version");
            columnNames.put(FavoriteField.object_id, "object_id");
            columnNames.put(FavoriteField.timestamp, "timestamp");
            columnNames.put(FavoriteField.value, "value");
        }

        public String getColumnName(FavoriteField field) {
            return columnNames.get(field);
        }

    }

    /**
     * Carries the success flag that finishSync passes, despite the field name.
     */
    public static class SyncResultEvent {

        private final boolean enabled;

        /**
         * Posted when a favorites sync finishes; holds whether it succeeded.
         */
        public SyncResultEvent(boolean enabled) {
            super();
            this.enabled = enabled;
        }

        public boolean getEnabled() {
            return enabled;
        }
    }

    /**
     * Used by the favorites handler so every unsynced row is sent.
     */
    public class AcceptAllFilter implements ObjectFilter {

        @Override
        public boolean matches(long objectId) {
            return true;
        }
    }

    /**
     * Builds the model for listType and the object id and accepts the row only if its details
     * display type equals objectType. VoteSyncHandler passes "index" and the voting category id,
     * so only event types of that category are sent.
     */
    private class TypeFilter implements ObjectFilter {
        private String listType;
        private String objectType;

        private TypeFilter(String listType, String objectType) {
            this.listType = listType;
            this.objectType = objectType;
        }

        @Override
        public boolean matches(long objectId) {
            DataObject obj = ModelHelper.createModel(listType, objectId);
            return objectType.equals(obj.getDetailsDisplayType());
        }
    }

    /**
     * Decides per remote object id whether an unsynced row goes into the payload.
     */
    public interface ObjectFilter {
        boolean matches(long objectId);
    }

    public enum SyncCategory {event, venue, index, attendee}

    /**
     * buildPayload must record, under each list key, the local ids of the rows it sent;
     * applyResponse uses the same map to mark those rows synced after writing the server's items.
     */
    public interface SyncPayloadHandler {
        JSONObject buildPayload(Map<String, List<Integer>> itemsDeleted);

        void applyResponse(JSONObject result, Map<String, List<Integer>> itemsDeleted);
    }

    public enum FavoriteField {
        event_id,
        version,
        object_id,
        timestamp,
        value
    }

    protected class FavoriteSyncHandler implements SyncPayloadHandler {

        /**
         * Copied at construction through getSyncTypes(), so an override of getSyncTypes changes
         * which lists are both built and applied.
         */
        protected final String[] syncTypes = FavoriteSyncApi.this.getSyncTypes();

        private void postUpdates(List<GroupEntry> groupEntries) {
            FavoriteSyncApi.this.postFavoriteUpdates(groupEntries);
        }

        /**
         * For each list key, writes the server's items inside one database transaction and posts
         * the group entries on the UI thread. It then marks the sent local ids synced whether or
         * not the reply contained items for that key. A JSONException outside the per-item try
         * goes to the outer catch, so the remaining keys are neither applied nor marked.
         */
        private void saveResponse(JSONObject result, Map<String, List<Integer>> itemsDeleted) {
            try {
                for (String objectType : syncTypes) {
                    JSONObject favorites = result.optJSONObject("favorites");
                    if (isApplyAllowed() && favorites != null) {
                        JSONArray items = favorites.optJSONArray(objectType);
                        if (items != null && items.length() > 0) {
                            List<GroupEntry> groupEntries = new ArrayList<>();
                            final SQLiteDatabase database = EventDataTable.openDatabase();
                            try {
                                database.beginTransaction();
                                for (int i = 0; i < items.length(); i++) {
                                    JSONObject obj = items.getJSONObject(i);
                                    long objectId;
                                    int value;
                                    String timestamp;
                                    String rawTimestamp;
                                    // An item missing any of the three fields is logged with the
                                    // whole response and skipped; the rest of the list is still
                                    // applied.
                                    try {
                                        objectId = obj.getLong("object_id");
                                        value = obj.getInt("value");
                                        timestamp = obj.getString("timestamp");

                                    } catch (JSONException e) {
                                        AppLog.verbose("FavoriteSyncApi", "processSyncResponse: Invalid json in favorites array item: " + i + ": " + result);
                                        continue;
                                    }

                                    rawTimestamp = timestamp;
                                    // Timestamps are accepted in the UTC date-time form or in ISO
                                    // 8601, which is converted to the UTC form for the stores. If
                                    // both parsing attempts fail, the raw string is kept and date
                                    // stays null.
                                    Date date = DateUtil.parseUtcDateTime(timestamp);
                                    if (date == null) {
                                        //  attempt to parse ISO8601 format
                                        date = DateUtil.parseIso8601(timestamp);
                                        timestamp = date != null ? DateUtil.formatUtcDateTime(date) : rawTimestamp;
                                    }

                                    DataObject halObject = null;
                                    // Each list type is written through its own store, with 1
                                    // passed as the second argument each time; the model built
                                    // here only feeds the group entry.
                                    switch (objectType) {
                                        case "schedule_list":
                                            final Event event = new Event(objectId);
                                            halObject = event;
                                            final DatedEntry<Event> entry = new DatedEntry<Event>(date, event, value);
                                            favoriteWriter.dispatch(entry, 1, null);
                                            break;
                                        case "venue_list":
                                            final Venue venue = new Venue(objectId);
                                            halObject = venue;
                                            VenueSyncStore.queueUpdate(venue, 1, null, value, timestamp);
                                            break;
                                        case "index_list":
                                            final EventType eventType = new EventType(objectId);
                                            halObject = eventType;
                                            FavoritesStore.saveFavorite(eventType, 1, value, timestamp);
                                            break;
                                        case "attendee_list":
                                            final Attendee attendee = new Attendee(objectId);
                                            halObject = attendee;
                                            AttendeeFavorites.queueUpdate(objectId, 1, value, timestamp, 1);
                                            break;
                                        default:
                                            break;
                                    }
                                    // For an unrecognised list key the entry holds a null object,
                                    // but it is still added.
                                    groupEntries.add(new GroupEntry(halObject));

                                } // next
                                // If an exception escapes before this line, the finally block ends
                                // the transaction without success, so that key's writes are rolled
                                // back.
                                database.setTransactionSuccessful();
                            } finally {
                                database.endTransaction();
                            }

                            //  post the updates on the UI thread
                            AppUtil.runOnUiThread(() -> postUpdates(groupEntries));
                        }
                    }
                    //  mark all items as synced only if the server has processed all items
                    final List<Integer> localIds = itemsDeleted.get(objectType);
                    if (localIds != null && !localIds.isEmpty()) {
                        switch (objectType) {
                            case "schedule_list":
                                EventFavorites.markSynchronised(localIds);
                                break;
                            case "index_list":
                                FavoritesStore.markSynced(localIds);
                                break;
                            case "venue_list":
                                VenueSyncStore.markSynchronised(localIds);
                                break;
                            case "attendee_list":
                                AttendeeFavorites.markSynchronised(localIds);
                                break;
                        }
                    }
                }//  next type
            } catch (JSONException e) {
                AppLog.verbose("FavoriteSyncApi", "Error when reading the favorites sync response:" + e.getMessage());
            }
        }

        @Override
        public JSONObject buildPayload(Map<String, List<Integer>> itemsDeleted) {
            final JSONObject payload = new JSONObject();
            for (String objectType : syncTypes) {
                Cursor cursor = null;

                final ObjectFilter accept = new AcceptAllFilter();
                switch (objectType) {
                    case "schedule_list":
                        cursor = EventFavorites.getUnsyncedFavorites();
                        break;
                    case "index_list":
                        cursor = FavoritesStore.queryUnsynced();
                        break;
                    case "venue_list":
                        cursor = VenueSyncStore.getUnsyncedFavorites();
                        break;
                    case "attendee_list":
                        cursor = AttendeeFavorites.getUnsyncedFavorites();
                        break;
                }
                addChangesToPayload(objectType, payload, cursor, itemsDeleted, accept);
            }
            return payload;
        }

        @Override
        public void applyResponse(JSONObject result, Map<String, List<Integer>> itemsDeleted) {
            // Returns at once, so finishSync's event and callback run while the writes are still
            // pending.
            BackgroundExecutor.getBackground().execute(() -> saveResponse(result, itemsDeleted));
        }


    }

    /**
     * Sends a single "vote_list" backed by the same FavoritesStore unsynced query as index_list,
     * but filtered to the voting category.
     */
    protected class VoteSyncHandler implements SyncPayloadHandler {

        private final String[] voteTypes = {"vote_list"};
        /**
         * The voting category id, compared against each event type's details display type by
         * TypeFilter.
         */
        private String eventId;

        public VoteSyncHandler(String uid) {
            super();
            this.eventId = uid;
        }

        @Override
        public JSONObject buildPayload(Map<String, List<Integer>> itemsDeleted) {
            JSONObject result = new JSONObject();
            for (String objectType : voteTypes) {
                ObjectFilter accept = new TypeFilter("index", eventId);
                Cursor cursor = null;
                if (objectType.equals("vote_list")) {
                    cursor = FavoritesStore.queryUnsynced();
                }
                addChangesToPayload(objectType, result, cursor, itemsDeleted, accept);
            }
            return result;
        }

        @Override
        public void applyResponse(JSONObject result, Map<String, List<Integer>> itemsDeleted) {
            try {
                for (String objectType : voteTypes) {
                    JSONObject favorites = result.optJSONObject("favorites");
                    if (isApplyAllowed() && favorites != null) {
                        JSONArray items = favorites.optJSONArray(objectType);

                        if (items != null && items.length() > 0) {
                            List<GroupEntry> groupEntries = new ArrayList<>();
                            for (int i = 0; i < items.length(); i++) {
                                JSONObject obj = items.getJSONObject(i);
                                long objectId = obj.getLong("object_id");
                                int value = obj.getInt("value");
                                String timestamp = obj.getString("timestamp");
                                EventType eventType = null;
                                if (objectType.equals("vote_list")) {
                                    eventType = new EventType(objectId);
                                    FavoritesStore.saveFavorite(eventType, 1, value, timestamp);
                                }
                                groupEntries.add(new GroupEntry(eventType));
                            }
                            postFavoriteUpdates(groupEntries);
                        }
                    }
                    //  mark all items as synced only if the server has processed all items
                    final List<Integer> localIds = itemsDeleted.get(objectType);
                    if (localIds != null && !localIds.isEmpty()) {
                        if (objectType.equals("vote_list")) {
                            FavoritesStore.markSynced(localIds);
                        }
                    }
                } //  next
            } catch (JSONException e) {
                AppLog.debugWithError("FavoriteSyncApi", "Error when reading the favorites sync response", e);
            }
        }

    }


}
