/*
 * Records the user's game actions, uploads them, and serves the tabs, leaderboard and rank for the
 * current event. Each read method enqueues a network request and returns the in-memory copy at
 * once, falling back first to JSON cached in preferences and then to an empty value. When a reply
 * arrives it replaces the copy, is saved to preferences and is announced on the event bus from the
 * UI thread. Actions go through send to a background executor, are filtered by config, login and
 * the action map, stored in GameActionStore, and then uploaded in a batch by syncActions.
 */
package app.game;

import android.database.Cursor;
import android.text.TextUtils;

import app.api.ApiEndpoint;
import app.bus.EventBus;
import app.config.AppConfig;
import app.engagement.GameActionStore;
import app.sync.ApiRequest;
import app.sync.AttendeeApi;
import app.sync.AuthApiRequest;
import app.sync.BackgroundExecutor;
import app.sync.FeatureRestrictions;
import app.ui.details.ValueCallback2;
import app.util.ApiSigning;
import app.util.AppLog;
import app.util.AppUtil;
import app.util.DateUtil;
import app.util.ValueUtil;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.ModelBootstrap;
import com.selbero.azimov.model.PreferencesStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An utility class for Game API.
 *
 */
public class GameApi {
    private static final String TAG = "com.selbero.azimov.game.GameApi";

    /**
     * One instance per event name, created on first use by getInstance; each instance keeps its
     * own caches.
     */
    protected static Map<String, GameApi> instances = new HashMap<>();

    private GameUserStats userStats;
    private ArrayList<GameTab> sections;
    private ArrayList<LeaderboardEntry> leaderboard;
    /**
     * Maps an action key to its action and is rebuilt by parseSections from ActionsGameTab tabs;
     * it stays null until sections are first parsed.
     */
    private Map<String, GameAction> actionsByKey;

    protected GameApi() { }

    public static GameApi getInstance() {
        String key = ModelBootstrap.getEventNameOrEmpty();
        if (!instances.containsKey(key)) {
            instances.put(key, new GameApi());
        }

        return instances.get(key);
    }

    private boolean isConnectionsEnabled() {
        return AppConfig.isActionsEnabled() && FeatureRestrictions.getInstance().isFeatureAllowed(FeatureRestrictions.Feature.action_connections);
    }

    /**
     * True only when the action is known, has a use limit above zero and the user's count has
     * reached it: maxUses 3 with count 3 gives true, and count 2 gives false. Unknown actions, or
     * a missing map, give false.
     */
    private boolean isRequirementMet(String action) {
        boolean requirementMet = false;
        if (action != null && actionsByKey != null) {
            // Keys in actionsByKey are looked up in lower case, so callers may pass any case.
            GameAction gameAction = actionsByKey.get(action.toLowerCase());
            if (gameAction != null) {
                if (gameAction.getMaxUses() != null && gameAction.getUser() != null) {
                    // The count is unboxed, so a progress whose count is null throws here.
                    requirementMet = gameAction.getUser().getCount().intValue() >= gameAction.getMaxUses();
                    // A use limit of zero or less never counts as reached.
                    requirementMet = requirementMet && gameAction.getMaxUses() > 0;
                }
            }
        }

        return requirementMet;
    }

    /**
     * The CODE event counts as known even when it is absent from the map; any other key must
     * appear in actionsByKey in lower case.
     */
    private boolean isKnownAction(String action) {
        if (!TrackingEvent.CODE.toString().equals(action)) {
            if (actionsByKey == null || action == null || !actionsByKey.containsKey(action.toLowerCase())) {
                return false;
            }
        }
        return true;
    }

    private boolean isLoggedIn() {
        return AttendeeApi.getInstance().hasSyncToken();
    }

    /**
     * Starts a sections request and then uploads any actions still pending, with no callback.
     */
    public void refresh() {
        if (!isConnectionsEnabled()) {
            return;
        }

        try {
            fetchSections();
        } catch (NoPermissionException e) {
            AppLog.verbose(TAG, "No permission to fetch game sections");
        }

        syncActions(null);
    }

    public void post(TrackingEvent key) {
        send(key.toString(), null, null);
    }

    public void postWithData(TrackingEvent key, Map<String, Object> data) {
        if (key == null) {
            return;
        }

        send(key.toString(), data, null);
    }

    public void postWithCallback(TrackingEvent key, Map<String, Object> data, ValueCallback2<String> callback) {
        if (key == null) {
            return;
        }

        send(key.toString(), data, callback);
    }

    /**
     * Returns at once. Filtering, storing and upload happen in trackAction on the executor thread,
     * and the callback is reached only through the upload response.
     */
    public void send(final String key, final Map<String, Object> data, final ValueCallback2<String> postCallback) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                dispatchAction(key, data, postCallback);
            }
        });
    }

    public void postWithHash(TrackingEvent key, DataObject model, String hashValue) {
        sendWithHash(key.toString(), model, hashValue);
    }

    /**
     * Sends nothing for a null or empty hashValue. Otherwise only the first seven characters of
     * its SHA-256 digest go out as "hash", alongside the model's serial and display type.
     */
    public void sendWithHash(String key, DataObject model, String hashValue) {
        if (!TextUtils.isEmpty(hashValue)) {
            final Map<String, Object> extra = new HashMap();
            extra.put("hash", ValueUtil.sha256(hashValue).substring(0, 7));
            sendWithSerial(key, model, extra, null);
        }
    }

    public void postWithSerial(TrackingEvent key, DataObject model) {
        sendWithSerial(key.toString(), model, null, null);
    }

    /**
     * Entries in extra are added last, so an extra "serial" or "type" replaces the model's own
     * value.
     */
    public void sendWithSerial(String key, DataObject model, Map<String, Object> extra, ValueCallback2<String> postCallback) {
        final Map<String, Object> data = new HashMap();
        data.put("serial", model.getSerial());
        data.put("type", model.getDetailsDisplayType());

        if (extra != null) {
            data.putAll(extra);
        }

        send(key, data, postCallback);
    }

    /**
     * With no action map yet, this tries fetchSections, which fills the map only when tabs are
     * cached in preferences; the network reply fills it later. The code is looked up as given,
     * without lower-casing. A denied fetch leaves an empty map, so later calls return null without
     * fetching again.
     */
    public GameAction getAction(String code) {
        if (actionsByKey == null) {
            try {
                fetchSections();
            } catch (NoPermissionException e) {
                AppLog.verbose(TAG, "No permission to fetch game sections");
            }
        }
        if (actionsByKey == null) {
            actionsByKey = new HashMap<>();
        }
        return actionsByKey.get(code);
    }

    /**
     * The request asks for names along with the entries. Its reply updates the cache and posts
     * LeaderboardUpdatedEvent, while this call returns whatever is cached now.
     */
    public ArrayList<LeaderboardEntry> getLeaderboard() {
        Map<String, Object> params = new HashMap<>();
        params.put("show_names", "1");

        AuthApiRequest.create(ApiEndpoint.action_leaderboard)
                .withRole()
                .get()
                .withParams(params)
                .withArrayHandler(this::onLeaderboardLoaded)
                .enqueue();

        if (leaderboard == null) {
            JSONArray json = loadLeaderboard();
            if (json != null) {
                leaderboard = parseLeaderboard(json);
            }
        }

        if (leaderboard == null) {
            leaderboard = new ArrayList<>();
        }

        return leaderboard;
    }

    public ArrayList<GameTab> fetchSections() throws NoPermissionException  {
        // Throws only when connections are disabled while a sync token is present; with no token
        // the check passes and the request is still enqueued.
        if (!(isConnectionsEnabled() || !isLoggedIn())){
            throw new NoPermissionException();
        }

        AuthApiRequest.create(ApiEndpoint.action_get_sections)
                .get()
                .withArrayHandler(this::onSectionsLoaded)
                .enqueue();

        // Preferences are read only while no list exists, and even a missing cache leaves an empty
        // list. After that, the in-memory list, replaced by each successful reply, is what gets
        // returned.
        if (sections == null) {
            JSONArray json = loadTabs();
            if (json != null) {
                sections = parseSections(json, false);
            }
        }

        if (sections == null) {
            sections = new ArrayList<>();
        }

        return sections;
    }

    /**
     * Returns cached or stored stats, or empty stats with all values null, before the rank request
     * completes.
     */
    public GameUserStats fetchRank() {
        AuthApiRequest.create(ApiEndpoint.action_get_rank)
                .withRole()
                .get()
                .withObjectHandler(this::onUserStatsLoaded)
                .enqueue();

        if (userStats == null) {
            userStats = loadUserStats();
        }

        if (userStats == null) {
            userStats = new GameUserStats();
        }

        return userStats;
    }

    private void onUserStatsLoaded(boolean success, ApiRequest request, JSONObject response) {
        if (success && response != null) {
            updateUserStats(response);
        }
    }

    private void onSectionsLoaded(boolean success, ApiRequest request, JSONArray response) {
        if (success && response != null) {
            // An empty reply is ignored, so the stored and in-memory tabs stay as they were.
            if (response.length() == 0) {
                return;
            }

            saveTabs(response);
            sections = parseSections(response, true);
        }
    }

    private void onActionsSynced(
            List pendingActions,
            ValueCallback2<String> postCallback,
            boolean success,
            ApiRequest request,
            JSONObject response) {

        if (success && response != null) {
            // The uploaded rows are marked synced only after the server accepts the batch; on
            // failure they stay pending for the next sync.
            GameActionStore.markSynced(pendingActions);

            // The sync reply may carry fresh rank data, which is stored and broadcast in the same
            // way as a fetchRank reply.
            if (response.has("rank")) {
                updateUserStats(response.optJSONObject("rank"));
            }

            if (postCallback != null) {
                // Only the last entry of the "request" array is reported: it counts as a success
                // when it has no "error" key, and its "info" text is the value. With no entries
                // the callback gets two nulls, and on a failed request it is not called at all.
                JSONArray requestsJson = response.optJSONArray("request");
                if (requestsJson != null && requestsJson.length() >= 1) {
                    JSONObject requestJson = requestsJson.optJSONObject(requestsJson.length() - 1);
                    boolean requestSucceeded = !requestJson.has("error");

                    postCallback.onValue(requestSucceeded, requestJson.optString("info"));
                } else {
                    postCallback.onValue(null, null);
                }
            }
        }
    }

    private void onLeaderboardLoaded(boolean success, ApiRequest request, JSONArray response) {
        if (success && response != null) {
            saveLeaderboard(response);
            leaderboard = parseLeaderboard(response);
            AppUtil.runOnUiThread(() -> EventBus.post(new LeaderboardUpdatedEvent(leaderboard)));
        }
    }

    private void syncActions(final ValueCallback2<String> postCallback) {
        // Each row gives the store id, key, JSON data text and a UTC timestamp, in columns 0 to 3.
        Cursor cursor = GameActionStore.queryUnsynced();
        // With nothing pending no request is sent, so a caller's callback is never called.
        if (cursor.getCount() == 0) {
            closeQuietly(cursor);
            return;
        }

        try {
            final List<Integer> pendingActions = new ArrayList<>(cursor.getCount());
            JSONArray actions = new JSONArray();
            while (cursor.moveToNext()) {
                Integer storeId = cursor.getInt(0);
                String key = cursor.getString(1);
                String data = cursor.getString(2);
                String timestamp = cursor.getString(3);

                JSONObject json = new JSONObject();
                // Keys are lower-cased with a fixed locale, so the result does not depend on the
                // device language.
                json.put("key", key.toLowerCase(Locale.US));
                if (!TextUtils.isEmpty(data)) {
                    json.put("data", new JSONObject(data));
                }
                // The stored UTC timestamp is re-encoded as ISO 8601 for the server.
                json.put("timestamp", DateUtil.toIso8601(DateUtil.parseUtcDateTime(timestamp)));

                actions.put(json);
                pendingActions.add(storeId);
            }

            Map<String, Object> params = new HashMap<>();
            params.put("actions", actions.toString());

            // All pending rows go out in one request, with their JSON array sent as the "actions"
            // parameter.
            AuthApiRequest.create(ApiEndpoint.action_add_actions)
                    .withRole()
                    .withParams(params)
                    .asJson()
                    .withObjectHandler((success, request, response) -> {
                        onActionsSynced(pendingActions, postCallback, success, request, response);
                    })
                    .enqueue();

        } catch (JSONException e) {
            // A data string that is not valid JSON aborts the whole batch: nothing is sent, the
            // rows stay pending, and finally still closes the cursor.
            AppLog.debugWithError(TAG, "Error when building the game actions JSON payload", e);
        } finally {
            closeQuietly(cursor);
        }
    }

    private void dispatchAction(String action, Map<String, Object> data, ValueCallback2<String> postCallback) {
        trackAction(action, data, postCallback);
    }

    /**
     * Runs on the executor thread. When the save-before-login flag is on, the login, known-action
     * and requirement checks are all skipped, and only the global actions switch still applies.
     */
    private void trackAction(String action, Map<String, Object> data, ValueCallback2<String> postCallback) {
        if (!AppConfig.isActionsEnabled()) {
            return;
        }

        if (!AttendeeApi.getInstance().hasSyncToken() && !AppConfig.isGameActionsSavedBeforeLogin()) {
            return;
        }

        if (!isKnownAction(action) && !AppConfig.isGameActionsSavedBeforeLogin()) {
            return;
        }

        // Actions whose use limit has already been reached are not stored again.
        if (isRequirementMet(action) && !AppConfig.isGameActionsSavedBeforeLogin()) {
            return;
        }

        // Each navigation item index is recorded only once, tracked in preferences: index 3 sets
        // PREF_MENU_ITEM_CLICKED3, and later taps on it stop here. This event needs a non-null
        // data map with an "index" entry.
        if (TrackingEvent.NAV_ITEM.toString().equals(action)) {
            PreferencesStore preferencesStore = PreferencesStore.getDefaultPreferences();
            String key = "PREF_MENU_ITEM_CLICKED" + data.get("index");
            if (preferencesStore.contains(key)) {
                // Already recorded
                return;
            }
            preferencesStore.putBoolean(key, true);
        }

        // The action is stored before any upload, so it is kept while offline and sent by a later
        // sync.
        GameActionStore.insertAction(action, data);

        // APP_OPEN actions, and any action recorded without network, stay stored until the next
        // sync, which is started by refresh or by a later action.
        if (!(!TrackingEvent.APP_OPEN.toString().equals(action) && ApiSigning.isNetworkAvailable())) {
            return;
        }

        syncActions(postCallback);
    }

    /**
     * Close errors are logged and swallowed so that they cannot escape the sync path.
     */
    private void closeQuietly(Cursor cursor) {
        try {
            cursor.close();
        } catch (Exception e) {
            AppLog.debugWithError(TAG, "syncGameUserActions close", e);
        }
    }

    /**
     * Each array element becomes one entry; an element that is not an object is passed to
     * LeaderboardEntry as null.
     */
    private ArrayList<LeaderboardEntry> parseLeaderboard(JSONArray response) {
        ArrayList<LeaderboardEntry> entries = new ArrayList<>(response.length());

        for (int i = 0; i < response.length(); i++) {
            JSONObject entryJson = response.optJSONObject(i);
            entries.add(new LeaderboardEntry(entryJson));
        }

        return entries;
    }

    /**
     * Replaces actionsByKey with a new map on every call, and skips tabs for which the parser
     * returns null. If an element is not an object, parsing stops and the tabs gathered so far are
     * returned with a partly filled map.
     */
    private ArrayList<GameTab> parseSections(JSONArray response, boolean sendUpdateEvent) {
        ArrayList<GameTab> tabs = new ArrayList(response.length());
        actionsByKey = new HashMap<>();

        try {
            for (int i = 0; i < response.length(); i++) {
                JSONObject sectionJson = response.getJSONObject(i);
                GameTab tab = GameTabParser.parse(sectionJson);
                if (tab != null) {
                    // Only ActionsGameTab tabs contribute action keys to the lookup map.
                    if (tab instanceof ActionsGameTab) {
                        actionsByKey.putAll(((ActionsGameTab) tab).getActionsByKey());
                    }
                    tabs.add(tab);
                    // Only network replies broadcast: first one GameTabUpdatedEvent per tab, then
                    // the whole list wrapped in an ItemListHolder.
                    if (sendUpdateEvent) {
                        AppUtil.runOnUiThread(() -> EventBus.post(new GameTabUpdatedEvent(tab)));
                    }
                }
            }

            if (sendUpdateEvent) {
                AppUtil.runOnUiThread(() -> EventBus.post(new ItemListHolder(tabs)));
            }
        } catch (JSONException e) {
            AppLog.debugWithError(TAG, "error parsing action_get_sections JSON", e);
        }

        return tabs;
    }

    private void updateUserStats(JSONObject json) {
        // Replaces the stats, stores the raw JSON for the next start, and posts the stats wrapped
        // in a ResultHolder on the UI thread.
        this.userStats = new GameUserStats(json);
        saveUserStats(json);
        AppUtil.runOnUiThread(() -> EventBus.post(new ResultHolder(this.userStats)));
    }

    private void saveUserStats(JSONObject json) {
        PreferencesStore.getDefaultPreferences().putString("PREF_GAME_USER_GLOBAL_STATS", json.toString());
    }

    private void saveTabs(JSONArray response) {
        PreferencesStore.getDefaultPreferences().putString("PREF_GAME_TABS_JSON_ARRAY", response.toString());
    }

    private void saveLeaderboard(JSONArray response) {
        PreferencesStore.getDefaultPreferences().putString("PREF_LEADERBOARD_JSON_ARRAY", response.toString());
    }

    /**
     * Returns null rather than throwing when the stored stats are missing or unreadable, so
     * fetchRank falls back to empty stats.
     */
    private GameUserStats loadUserStats() {
        final PreferencesStore prefs = PreferencesStore.getDefaultPreferences();

        if (prefs.contains("PREF_GAME_USER_GLOBAL_STATS")) {
            try {
                return new GameUserStats(new JSONObject(prefs.getString("PREF_GAME_USER_GLOBAL_STATS", "{}")));
            } catch (JSONException e) {
                return null;
            }
        } else {
            return null;
        }
    }

    private JSONArray loadTabs() {
        final PreferencesStore prefs = PreferencesStore.getDefaultPreferences();

        if (prefs.contains("PREF_GAME_TABS_JSON_ARRAY")) {
            try {
                return new JSONArray(prefs.getString("PREF_GAME_TABS_JSON_ARRAY", null));
            } catch (JSONException e) {
                AppLog.debugWithError(TAG, "Error while parsing tabs JSON array from prefs", e);
            }
        }
        return null;
    }

    private JSONArray loadLeaderboard() {
        final PreferencesStore prefs = PreferencesStore.getDefaultPreferences();

        if (prefs.contains("PREF_LEADERBOARD_JSON_ARRAY")) {
            try {
                return new JSONArray(prefs.getString("PREF_LEADERBOARD_JSON_ARRAY", null));
            } catch (JSONException e) {
                AppLog.debugWithError(TAG, "Error while parsing leaderboard JSON array from prefs", e);
            }
        }

        return null;
    }
}
