/*
 * Connects the signed-in user to the current event as an attendee: it logs in, syncs and edits the
 * profile, handles opting in and out of the attendee list, stores auth tokens and logs out. Login
 * starts in ensureLoggedIn, which calls the abstract startLogin only when there is no sync token,
 * then goes to onLoginResult. That either fetches an existing profile or creates one through
 * createSyncTask, which may ask for a category before sendProfileUpdate and updateProfile.
 * handleSyncResult turns the Boolean outcome into SyncCallback calls, and on success clearSession
 * starts the other data syncs. State is shared through SyncPrefs keys and two in-memory fields,
 * all of which logout resets.
 */
package app.sync;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.account.AccountHelper;
import app.account.User;
import app.account.UserProfile;

import app.analytics.AnalyticsComponent;
import app.analytics2.UserPropertyTracker;

import app.api.ApiEndpoint;

import app.wiring.AppComponent;

import app.ui.details.BooleanCallback;
import callbacks.ProfileUpdater;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.ProductCore;
import com.pritelor.core.user.AuthToken;
import com.pritelor.core.user.UserManager;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.AttendeeCategory;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.ModelBootstrap;

import app.config.AppConfig;
import app.config.SemanticStrings;

import app.database.attendee.AttendeeDatabaseHolder;

import app.clusterapi.EventDTO;

import app.bus.EventBus;

import app.extensions.FlowExtensionsKt;

import signup.fields.FormField;

import app.game.GameApi;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import app.support.ServiceLocator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.crypto.store.PreferenceRegistry;

import app.events.AccessRestrictionUpdater;
import app.events.PictureUploadTask;

import app.push.tags.PushTagService;

import app.push3.PushModule;

import app.res2.LayoutRes;
import app.res2.ResourceIds;
import app.res2.StringRes;

import schedulers.MainSchedulers;

import database.domain.DatabaseUpdateUseCase.UpdateState;

import scheduler.BackgroundSchedulers;

import app.engagement.UserDatabaseManager;

import app.util.ApiSigning;
import app.util.AppLog;
import app.util.AppUtil;
import app.util.FileCache;
import app.util.ImageLoader;

/**
 * Integrates attendee functionality once a user attendee is present
 */
public abstract class AttendeeApi {

    /**
     * Holds one provider per event, keyed by the event name. getInstance fills it lazily and
     * clearCache empties it.
     */
    protected static HashMap<String, AttendeeApi> instances = new HashMap<>();

    // Time of the last sync
    private long lastSyncTime = 0;

    /**
     * Memoized result of getAttendee. It is only set when the built attendee has a serial, and it
     * is nulled on opt-out and logout so the next call rebuilds it.
     */
    private Attendee cachedAttendee = null;

    /**
     * One-shot flag set by logoutWithFlag. logout reads it to decide clearLocalData and then sets
     * it back to false, so it affects only one logout.
     */
    private boolean wipeOnLogout = false;

    /**
     * The key of this app
     */
    protected String appKey;

    /**
     * Constructor
     */
    protected AttendeeApi() {
        // Captured once, so it matches the key under which getInstance stored this instance.
        // logout uses it to remove this event's preference store.
        appKey = ModelBootstrap.getEventNameOrEmpty();
    }

    /**
     * Clear API instances
     */
    public static void clearCache() {
        // After this, the next getInstance call for any event creates a fresh provider through
        // ProductCore.
        instances.clear();
    }

    /**
     * Returns the API instance for the current event, creating it if needed
     */
    public synchronized static AttendeeApi getInstance() {
        // With no event name the key is the empty string, so every event-less caller shares one
        // instance.
        final String appKey = ModelBootstrap.getEventNameOrEmpty();

        AttendeeApi instance = instances.get(appKey);
        if (null == instance) {
            // The concrete subclass comes from ProductCore. The method is synchronized, so
            // concurrent getInstance calls for one key cannot create two providers.
            instance = ProductCore.getInstance().createDataProvider();
            instances.put(appKey, instance);
        }

        return instance;
    }

    /**
     * Receives the three outcomes produced by handleSyncResult: true leads to onSuccess, false to
     * onFailure and null to onNoResult.
     */
    public interface SyncCallback {

        /**
         * Is called only if the sync was successful
         */
        void onSuccess(final boolean refreshAfter);

        /**
         * Called if the sync failed
         */
        void onFailure();

        /**
         * Called when no result is available
         */
        void onNoResult();
    }

    /**
     * Create a sync task for the purposes of profile sync
     */
    public ProfileUpdater createSyncTask(final Activity activity, final BooleanCallback callback) {
        activity.getApplicationContext();
        // Held weakly so the pending category request does not keep the activity alive. If the
        // activity is gone when the categories arrive, the callback gets false.
        final WeakReference<Activity> activityRef = new WeakReference<>(activity);

        return new ProfileUpdater() {

            // Only a true result records that the profile exists before reporting. Null and false
            // pass through unchanged.
            private void handleLoginResult(final BooleanCallback callback, final Boolean success) {
                if (success != null && success) {
                    markProfileExists();
                    callback.onResult(Boolean.TRUE);
                } else {
                    callback.onResult(success);
                }
            }

            private void sendWithCategory(final Map<String, String> data, final BooleanCallback callback, final AttendeeCategory category) {
                sendProfileUpdate(data, category, callback);
            }

            // Reports FALSE when loading failed (null list) or the activity is gone. Otherwise the
            // picker is shown and the chosen category goes into the update, whose result runs
            // through mappedCallback.
            private void onCategoriesLoaded(final WeakReference<Activity> activityRef,
                                            final BooleanCallback callback, final Map<String, String> data,
                                            final BooleanCallback mappedCallback, final List<AttendeeCategory> attendeeCategories) {
                final Activity activity = activityRef.get();
                if (attendeeCategories == null || activity == null) {
                    callback.onResult(Boolean.FALSE);
                } else {
                    showCategoryPicker(activity, attendeeCategories, (category) -> sendWithCategory(data, mappedCallback, category));
                }
            }

            @Override
            public void update(final Map<String, String> data) {
                // The wrapper makes a successful update also set "Sync_user_profile_exists", so
                // later logins fetch the profile instead of creating it.
                final BooleanCallback mappedCallback = (success) -> handleLoginResult(callback, success);
                // When a category is mandatory, the update waits for the user's choice; otherwise
                // it is sent at once with no categories.
                if (AppConfig.isAttendeeCategoryMandatory()) {
                    loadCategories((attendeeCategories) -> onCategoriesLoaded(activityRef, callback, data, mappedCallback, attendeeCategories));
                } else {
                    sendProfileUpdate(data, null, mappedCallback);
                }
            }
        };
    }

    /**
     * Clear local attendees
     */
    @SuppressLint("CheckResult")
    @Deprecated
    protected void clearLocalAttendees() {
        // Clears the local attendee cache on the io scheduler without waiting. An error or an
        // empty flow both turn into FALSE, which logClearError then logs.
        FlowExtensionsKt.asObservable(ProductCore.getInstance().getComponent(AppComponent.class)
                        .createLocalCache()
                        .clear())
                .onErrorReturnItem(Boolean.FALSE)
                .first(Boolean.FALSE)
                .subscribeOn(MainSchedulers.io())
                .subscribe(AttendeeApi::logClearError);
    }

    /**
     * Runs for a false result as well as for an error, so the logged error may be null when the
     * clear simply reported false.
     */
    private static void logClearError(final Boolean success, final Throwable error) throws Exception {
        if (!success || error != null) {
            AppLog.verbose("AttendeeApi", "Failed to clear database: " + error);
        }
    }

    /**
     * Notify that a profile exists
     */
    public void markProfileExists() {
        SyncPrefs.putPref("Sync_user_profile_exists", true);
    }

    /**
     * Keeps only entries whose "active" is exactly "1", taking "id" and the "category" title. For
     * example, [{"active":"1","id":4,"category":"Speaker"},{"active":"0",...}] yields one category
     * with id 4. A null array or any JSON error, such as a missing key, reports null instead of a
     * partial list.
     */
    private static void parseCategories(final CategoriesCallback callback, final boolean success, final ApiRequest request, final JSONArray array) {
        try {
            if (array != null) {
                final List<AttendeeCategory> categories = new ArrayList<>(array.length());
                for (int i = 0; i < array.length(); i++) {
                    final JSONObject data = array.getJSONObject(i);

                    final String active = data.getString("active");
                    if (active.equals("1")) {
                        final int id = data.getInt("id");
                        final String title = data.getString("category");

                        final AttendeeCategory category = new AttendeeCategory(id);
                        category.setTitle(title);

                        categories.add(category);
                    }
                }
                callback.onLoaded(categories);
            } else {
                callback.onLoaded(null);
            }
        } catch (Exception e) {
            AppLog.debugWithError("AttendeeApi", "Error retrieving attendee categories", e);
            callback.onLoaded(null);
        }
    }

    /**
     * Load the available profile attendeeCategories
     */
    public void loadCategories(final CategoriesCallback callback) {
        // The request hands the response array, or null, to parseCategories, which always answers
        // the callback once.
        AuthApiRequest.create(ApiEndpoint.profile_get_categories)
                .withArrayHandler((success, request, data) -> parseCategories(callback, success, request, data))
                .enqueue();
    }

    /**
     * Get the current attendee for the logged in user
     */
    public Attendee getAttendee() {
        // Takes the user id from getInstance(), not from this. With no stored id the id is -1; if
        // the built attendee has no serial, null is returned and nothing is cached, so the next
        // call tries again.
        if (cachedAttendee != null) {
            return cachedAttendee;
        } else {
            final long userId = getInstance().getUserId();

            final Attendee current = new Attendee(userId);
            cachedAttendee = current.hasSerial() ? current : null;
        }
        return cachedAttendee;
    }

    /**
     * Get the stored original serial, falling back to the serial of the current attendee
     */
    public String getOriginalSerial() {
        // An empty stored value counts as missing. The fallback is the current attendee's serial,
        // and the empty string stays when there is no attendee.
        String serial = SyncPrefs.getPref("Sync_original_serial", "");
        if (serial.equals("")) {
            final DataObject attendee = getAttendee();
            if (attendee != null) {
                serial = attendee.getSerialString();
            }
        }
        return serial;
    }

    /**
     * Does the user's profile exist?
     */
    public boolean hasProfile() {
        return SyncPrefs.getPref("Sync_user_profile_exists", false);
    }

    /**
     * Get the user id
     */
    public long getUserId() {
        // -1 means no user is stored; isOwnAttendee and updateUserTag compare against the same
        // default.
        return (long) SyncPrefs.getPref("Sync_user_id", -1l);
    }

    /**
     * Moves dialog creation onto the UI thread, because callers arrive from network callbacks.
     */
    private void showCategoryPicker(final Activity activity, final List<AttendeeCategory> categories, final CategoryCallback callback) {
        AppUtil.runOnUiThread(() -> {
            showCategoryDialog(activity, categories, callback);
        });
    }

    private interface CategoriesCallback {

        /**
         * Called when the categories are loaded
         *
         * @param categories - the active categories or null on failure
         */
        void onLoaded(final List<AttendeeCategory> categories);
    }

    private interface CategoryCallback {

        /**
         * Called when the user has selected a category
         *
         * @param category - the selected category
         */
        void onSelected(final AttendeeCategory category);
    }

    /**
     * Dismisses first and then reads the spinner. With an empty category list there is no selected
     * item, so the category is null and sendProfileUpdate leaves out "categories".
     */
    private static void onCategorySelected(final Spinner categoryView, final CategoryCallback callback, final DialogInterface dialog, final int which) {
        dialog.dismiss();

        final AttendeeCategory category = (AttendeeCategory) categoryView.getSelectedItem();
        callback.onSelected(category);
    }

    /**
     * The dialog cannot be cancelled and has only a confirm button, so it closes only by
     * confirming a category. The spinner rows show each category's toString.
     */
    private static void showCategoryDialog(final Activity context, final List<AttendeeCategory> categories, final CategoryCallback callback) {
        final View layout = View.inflate(context, LayoutRes.attendee_category_dialog, null);

        final String category = SemanticStrings.getAttendeeCategorySelectionMessage();
        final TextView categoryTextView = (TextView) layout.findViewById(ResourceIds.category_message);
        categoryTextView.setText(category);

        final Spinner categoryView = (Spinner) layout.findViewById(ResourceIds.category_spinner);
        final ArrayAdapter<AttendeeCategory> attendeeCategoryArrayAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, android.R.id.text1, categories);
        categoryView.setAdapter(attendeeCategoryArrayAdapter);

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(layout);
        builder.setTitle(StringRes.attendee_category_title);
        builder.setCancelable(false);
        builder.create();
        builder.setPositiveButton(StringRes.attendee_category_confirm, (dialog, which) -> onCategorySelected(categoryView, callback, dialog, which));

        builder.show();
    }

    /**
     * Perform a manual sync of the profile
     */
    @SuppressLint("CheckResult")
    public void fetchProfile(final BooleanCallback syncDoneCallback) {
        // Empty optionals are filtered out. The sync runs on the io scheduler and results arrive
        // on the main thread; a stream error reaches onSyncError and reports false.
        FlowExtensionsKt.asOptionalObservable(ProductCore.getInstance().getComponent(AppComponent.class).createSyncStore().syncDatabase())
                .filter(Optional::isPresent)
                .subscribeOn(MainSchedulers.io())
                .observeOn(BackgroundSchedulers.mainThread())
                .subscribe((optional) -> onSyncResult(syncDoneCallback, optional), (e) -> onSyncError(syncDoneCallback, e));
    }

    /**
     * Send a profile update request to the server.
     *
     * @param data     - Data to send to the server on the action
     * @param category - Attendee category of the user after the update
     * @param callback - Callback to be called with the result
     */
    public void sendProfileUpdate(final Map<String, String> data, final AttendeeCategory category, final BooleanCallback callback) {
        // Produces {"data":{...}} and adds "categories" with the category serial when one is
        // given. For example, {"profile_visible":"0"} becomes {"data":{"profile_visible":"0"}}. A
        // JSONException is only logged, and whatever was built is still sent.
        final JSONObject json = new JSONObject();

        try {
            final JSONObject updates = new JSONObject();
            for (final Map.Entry<String, String> entry : data.entrySet()) {
                updates.put(entry.getKey(), entry.getValue());
            }
            json.put("data", updates);

            if (category != null) {
                json.put("categories", category.getSerial());
            }
        } catch (JSONException e) {
            AppLog.verboseWithError("AttendeeApi", "updateAttendeeProfile", e);
        }

        updateProfile(json, callback);
    }

    /**
     * Remove the profile picture of the user
     */
    public void clearProfilePicture(final BooleanCallback callback) {
        // Empty strings are sent as the field values for the two picture URLs.
        final HashMap<String, String> data = new HashMap<>();
        data.put("picture_url", "");
        data.put("picture_big_url", "");

        sendProfileUpdate(data, null, callback);
    }

    /**
     * Hide the user's profile
     */
    public void hideProfile(final BooleanCallback callback) {
        final HashMap<String, String> data = new HashMap<>(3);
        data.put("profile_visible", "0");

        // The wrapper applies the local opt-out state only when the server accepted the change.
        sendProfileUpdate(data, null, b -> onOptOutResult(callback, b));
    }

    /**
     * Makes the current user visible
     */
    public void optIn(final BooleanCallback callback) {
        final HashMap<String, String> data = new HashMap<>(3);
        data.put("profile_visible", "1");

        sendProfileUpdate(data, null, b -> onOptInResult(callback, b));
    }

    /**
     * Clears the opt-out flag before reporting, whatever the result, including false or null.
     */
    private static void onOptInResult(final BooleanCallback callback, final Boolean accepted) {
        SyncPrefs.putPref("Sync_user_attendee_list_opt_out", false);

        callback.onResult(accepted);
    }

    /**
     * On success it drops the cached attendee, records the opt-out and clears local attendees, so
     * the list no longer shows stale data. A null callback is tolerated here.
     */
    private void onOptOutResult(final BooleanCallback callback, final Boolean accepted) {
        if (null != accepted && accepted) {
            cachedAttendee = null;
            SyncPrefs.putPref("Sync_user_attendee_list_opt_out", true);
            clearLocalAttendees();
            if (callback != null) {
                callback.onResult(Boolean.TRUE);
            }
        } else {
            if (callback != null) {
                callback.onResult(accepted);
            }
        }
    }

    /**
     * Identity mapper handed to trackEvent, so the logout request is tracked unchanged.
     */
    private static LogoutRequest passThrough(LogoutRequest r) {
        return r;
    }

    /**
     * Update the current profile
     */
    public void updateProfile(final JSONObject json, final BooleanCallback callback) {
        // The whole update goes as one string parameter, "updates". "auth_token" is added only
        // when an external token was stored by a successful external login.
        final Map<String, Object> params = new HashMap<>(4);
        params.put("updates", json.toString());

        final String token = SyncPrefs.getPref("external_token", "");
        if (AppUtil.hasText(token)) {
            params.put("auth_token", token);
        }

        AuthApiRequest.create(ApiEndpoint.profile_update)
                .withParams(params)
                .asJson()
                .withObjectHandler((success, request, data) -> onProfileUpdated(callback, json, success, request, data))
                .enqueue();
    }

    /**
     * On success it first merges the update into the local session, then reports true, then
     * re-fetches the profile. When that fetch finishes, with any result, a ClearDatabaseEvent is
     * posted.
     */
    private void onProfileUpdated(final BooleanCallback callback, JSONObject json, boolean success, ApiRequest request, JSONObject response) {
        if (!success) {
            notifyResult(false, callback);
        } else {
            mergeProfileUpdate(request, json);
            notifyResult(true, callback);

            fetchProfile((done) -> resetAttendee(done));
        }
    }

    /**
     * Ignores its argument. The event is posted on the UI thread.
     */
    private static void resetAttendee(final Boolean refreshSessionInfo) {
        AppUtil.runOnUiThread(() -> {
            EventBus.post(new ClearDatabaseEvent());
        });
    }

    /**
     * Merges only when the request carried a "token" parameter equal to the current session's auth
     * token, so a response for a different session leaves the current profile untouched. After
     * merging, the refreshed session's properties go to analytics.
     */
    private void mergeProfileUpdate(ApiRequest request, JSONObject json) {
        final Object requestToken = request.getParams().get("token");
        if (null != json && null != requestToken) {
            final UserProfile userProfile = SyncLoginRequest.makeUser(json);
            final UserManager userManager = ProductCore.getInstance().getComponent(UserManager.class);
            final User session = userManager.getSession();
            final AuthToken authToken = AccountHelper.getAuthToken(session);

            if (null != session && null != authToken && requestToken.toString().equals(authToken.getToken())) {
                final UserProfile currentProfile = session.getProfile();

                if (null != currentProfile && null != userProfile) {
                    final UserProfile updatedProfile = userManager.mergeProfile(currentProfile, userProfile);
                    userManager.updateProfile(session.getId(), updatedProfile);

                    final User updatedSession = userManager.sessionForSerial(session.getId());
                    if (null != updatedSession) {
                        new UserPropertyTracker(ProductCore.getInstance()
                                .getComponent(AnalyticsComponent.class))
                                .onUserProperties(updatedSession);
                    }
                }
            }
        }
    }

    /**
     * Allows a null callback, unlike onTokenFetched.
     */
    protected void notifyResult(boolean success, BooleanCallback callback) {
        if (callback != null) {
            callback.onResult(success);
        }
    }

    /**
     * Override to indicate that a login is required
     */
    public boolean requiresLogin() {
        return false;
    }

    /**
     * Override to have onActivityReady called after a successful login
     */
    public boolean requiresExternalLogin() {
        return false;
    }

    /**
     * Override in subclasses to handle the given form fields; does nothing by default
     */
    public void onAttendeesLoaded(final Collection<FormField> formFields, final BooleanCallback listener) {
    }

    /**
     * Override in subclasses to provide auto login
     *
     * @param callback - Receives the login result
     * @param force    - Report a missing login to the callback
     * @return true if the login was started
     */
    public boolean tryAutoLogin(BooleanCallback callback, boolean force) {
        // The default has no auto login. It reports false whenever a callback is given, whatever
        // force is, and returns false.
        if (callback != null) {
            callback.onResult(false);
        }
        return false;
    }

    /**
     * Override in subclasses; does nothing by default
     */
    public void onPrepareSync(final Activity mainActivity, final SocialProvider provider, final BooleanCallback callback) {
    }

    /**
     * Override in subclasses; does nothing by default
     */
    public void onSyncPrepared(final Activity activity, final SocialProvider provider, final BooleanCallback callback) {
    }

    /**
     * Ensure the user is logged in
     */
    public void ensureLogin(final FragmentActivity callerFragment, final SyncCallback syncCallback) {
        ensureLoggedIn(callerFragment, syncCallback, true);
    }

    /**
     * Start the login if there is no sync token, then sync the user
     */
    public void ensureLoggedIn(final FragmentActivity callerFragment, final SyncCallback syncCallback, final boolean autoStartLogin) {
        // Both branches finish in onLoginResult. An existing sync token counts as an accepted
        // login without calling startLogin.
        final BooleanCallback callback = (accepted) -> onLoginResult(autoStartLogin, callerFragment, syncCallback, accepted);

        if (!hasSyncToken()) {
            startLogin(callerFragment, callback);
        } else {
            callback.onResult(true);
        }
    }

    /**
     * Called after a successful login when requiresExternalLogin() returns true; does nothing by default
     */
    public void onActivityReady(Activity activity, BooleanCallback callback) {
    }

    /**
     * False or null goes straight to handleSyncResult, where false leads to onFailure and null to
     * onNoResult. On success a LoginEvent is posted and, if allowed, the external activity hook
     * runs. Then the attendee is synced, or success is reported at once when the attendee list is
     * off.
     */
    private void onLoginResult(boolean autoStartLogin, final FragmentActivity callerFragment, final SyncCallback syncCallback, final Boolean accepted) {
        if (accepted == null || !accepted) {
            handleSyncResult(callerFragment, accepted, syncCallback, false);
        } else {
            EventBus.post(new LoginEvent());
            if (autoStartLogin && requiresExternalLogin()) {
                onActivityReady(callerFragment, (r) -> notifyCallback(syncCallback, r));
            }

            final AttendeeApi attendeeApi = AttendeeApi.getInstance();
            if (attendeeApi.isAttendeeListEnabled()) {
                syncAttendee(callerFragment, syncCallback);
            } else {
                handleSyncResult(callerFragment, true, syncCallback, false);
            }
        }
    }

    /**
     * A null result counts as success here, the same as true.
     */
    private static void notifyCallback(SyncCallback syncCallback, Boolean r) {
        if (syncCallback != null) {
            if (r != null) {
                if (r) {
                    syncCallback.onSuccess(false);
                } else {
                    syncCallback.onFailure();
                }
            } else {
                syncCallback.onSuccess(false);
            }
        }
    }

    public boolean isLoggedIn() {
        return hasSyncToken() && hasAccount();
    }

    /**
     * Checks if the given Attendee matches the current attendee
     */
    public boolean isOwnAttendee(final DataObject attendee) {
        // Compares the serial with the stored user id. When no user is stored, the default of -1
        // is used.
        return null != attendee
                && attendee.isType("attendee")
                && attendee.getSerial() == (long) SyncPrefs.getPref("Sync_user_id", -1l);
    }

    /**
     * On success, clearSession starts the data syncs before the callback is told.
     */
    private void handleSyncResult(Activity callerFragment, Boolean success, SyncCallback syncCallback, boolean refreshAfter) {
        if (success != null) {
            if (success) {
                clearSession(callerFragment);

                if (syncCallback != null) {
                    syncCallback.onSuccess(refreshAfter);
                }
            } else {
                if (syncCallback != null) {
                    syncCallback.onFailure();
                }
            }
        } else {
            if (syncCallback != null) {
                syncCallback.onNoResult();
            }
        }
    }

    private void postClearEvent() {
        EventBus.post(new ClearDatabaseEvent());
    }

    /**
     * If a profile already exists, it is fetched and a ClearDatabaseEvent is posted afterwards.
     * Otherwise a profile is created through syncProfile, and the success is reported with
     * refreshAfter true.
     */
    private void syncAttendee(final Activity callerFragment, final SyncCallback callback) {
        if (hasProfile()) {
            fetchProfile(done -> onSyncDone(callerFragment, callback, done));
        } else {
            syncProfile(callerFragment, (success) -> onSyncDoneWithRefresh(callerFragment, callback, success));
        }
    }

    private void onSyncDone(Activity callerFragment, SyncCallback callback, Boolean done) {
        handleSyncResult(callerFragment, done, callback, false);
        postClearEvent();
    }

    private void onSyncDoneWithRefresh(Activity callerFragment, SyncCallback callback, Boolean done) {
        handleSyncResult(callerFragment, done, callback, true);
    }

    /**
     * Checks three flags in turn, each on its own: skipped reports null, completed reports true,
     * and a present error reports false. For example, a skipped state that is not completed and
     * has no error produces a single null result.
     */
    private static void onSyncResult(final BooleanCallback syncDoneCallback, final Optional<UpdateState> updateState) throws Exception {
        final UpdateState state = updateState.get();
        AppLog.info("AttendeeApi", "sync: " + state);

        if (state.getSkipped()) {
            syncDoneCallback.onResult(null);
        }

        if (state.isCompleted()) {
            syncDoneCallback.onResult(true);
        }

        if (null != state.getError()) {
            syncDoneCallback.onResult(false);
        }
    }

    private static void onSyncError(final BooleanCallback syncDoneCallback, final Throwable throwable) throws Exception {
        syncDoneCallback.onResult(false);
    }

    /**
     * Starts syncing the user's data when a sync token exists
     */
    protected void clearSession(Activity callerFragment) {
        // Does nothing without a sync token. Otherwise it starts favorites, notes, theme, the sync
        // runner, the game refresh, a profile fetch followed by the device-tag update, and the
        // message sync, without waiting for any of them, and then posts SyncStartedEvent.
        if (hasSyncToken()) {

            FavoriteSyncApi.getInstance().sync(null);

            final NoteSyncApi notesApi = ProductCore.getInstance().getComponent(NoteSyncApi.class);
            notesApi.syncNotes();

            ProductCore.getInstance().getDefaultTheme().sync(null);

            final SyncRunner syncRunner = ProductCore.getInstance().getComponent(SyncRunner.class);
            syncRunner.startSync();

            GameApi.getInstance().refresh();

            fetchProfile((done) -> clearDeviceTags(done));

            MessageManager.getInstance().syncAll();

            EventBus.post(new SyncStartedEvent());
        }
    }

    /**
     * Is the attendee list enabled for this event and the user not opted out?
     *
     * @return true if the attendee list is enabled
     */
    public boolean isAttendeeListEnabled() {
        // The feature restriction is checked first. Only when the feature is allowed does the
        // user's opt-out flag decide.
        final FeatureRestrictions res = FeatureRestrictions.getInstance();
        if (!res.isFeatureAllowed(FeatureRestrictions.Feature.attendee_list)) {
            return false;
        }

        return !(boolean) SyncPrefs.getPref("Sync_user_attendee_list_opt_out", false);
    }

    /**
     * Has the user opted out from displaying in the attendee list?
     */
    public boolean isAttendeeListOptedOut() {
        return (boolean) SyncPrefs.getPref("Sync_user_attendee_list_opt_out", false);
    }

    /**
     * Runs only for true. It refreshes app info and removes push tags whose prefix is the user id
     * as text; for example, user 42 removes the tags prefixed "42".
     */
    protected void updateUserTag(boolean done) {
        if (done) {
            final AppInfoProvider appInfoProvider = ProductCore.getInstance().getComponent(AppInfoProvider.class);

            appInfoProvider.getAppInfo().refresh();

            final long userId = (long) SyncPrefs.getPref("Sync_user_id", -1l);

            final PushModule pushModule = ProductCore.getInstance().getComponent(PushModule.class);
            final PushTagService pushTagService = pushModule.getOptionalService();

            if (pushTagService != null) {
                pushTagService.removeTagsByPrefix(Long.toString(userId));
            }
        }
    }

    /**
     * Direct messages are synced for every result. The user tag update runs only when the fetch
     * gave a non-null result.
     */
    private void clearDeviceTags(final Boolean done) {
        AttendeeMessagingApi.getInstance().syncDirectMessages(Controller.getAppContext());

        if (done != null) {
            updateUserTag(done);
        }
    }

    /**
     * After a failed refresh the token, its expiry and the refresh token are blanked before the
     * result is forwarded.
     */
    private void onTokenReset(BooleanCallback callback, boolean success, int status) {
        if (!success) {
            SyncPrefs.putPref("Sync_token", "");
            SyncPrefs.putPref("Sync_token_expires", 0l);
            SyncPrefs.putPref("Sync_refresh_token", "");
        }

        onTokenFetched(success, status, callback);
    }

    /**
     * Set the two auth tokens for an event
     */
    public void setAuthTokens(final String authToken, final String refreshToken, final BooleanCallback callback) {
        // Stores both tokens with expiry 0 and immediately starts a refresh request, whose outcome
        // reaches the callback through onTokenReset.
        SyncPrefs.putPref("Sync_token", authToken);
        SyncPrefs.putPref("Sync_token_expires", 0l);
        SyncPrefs.putPref("Sync_refresh_token", refreshToken);

        TokenRefreshRequest.start((success, response) -> onTokenReset(callback, success, response));
    }

    /**
     * Subclass hook. The default calls the callback directly, so it must not be null.
     */
    protected void onTokenFetched(boolean success, int status, BooleanCallback callback) {
        callback.onResult(success);
    }

    /**
     * Post the logout event
     */
    private static void postEvent(final LogoutEvent event) {
        EventBus.post(event);
    }

    private static void refreshPreferences() {
        // Started by logout on the background executor, only when the auth permissions changed.
        new AccessRestrictionUpdater().update(true);
    }

    private void syncProfile(Activity callerFragment, BooleanCallback callback) {
        syncWithMap(callerFragment, callback);
    }

    protected void syncWithMap(Activity callerFragment, BooleanCallback callback) {
        // Sends an empty data map, so only a category, if one is mandatory, reaches the server.
        // The sync task marks the profile as existing on success.
        final Map<String, String> data = Collections.emptyMap();
        final ProfileUpdater updater = createSyncTask(callerFragment, callback);

        updater.update(data);
    }

    /**
     * Has the account been configured?
     */
    @Deprecated
    public boolean hasAccount() {
        // An account counts as configured when a current attendee database exists.
        return AttendeeDatabaseHolder.getCurrentDatabase() != null;
    }

    /**
     * Is there a sync token?
     */
    public boolean hasSyncToken() {
        // Only checks that the key is present; the stored value is not checked.
        return SyncPrefs.hasKey("Sync_token");
    }

    public void uploadPicture(final String picturePath, final BooleanCallback listener) {
        final PictureUploadTask task = new PictureUploadTask();
        task.setPath(picturePath);

        task.upload(listener);
    }

    /**
     * Log out the user from the device.
     */
    public void logout() {
        Controller.getAppContext();

        // Resetting to 0 makes the next shouldSyncNow pass its interval check.
        lastSyncTime = 0;
        cachedAttendee = null;

        final String syncToken = SyncPrefs.getPref(
                "Sync_token", "");

        // The server logout is sent only when a token text is stored. It is queued before the
        // local credentials are cleared.
        if (AppUtil.hasText(syncToken)) {
            AuthApiRequest.create(ApiEndpoint.logout)
                    .get()
                    .enqueue();
        }

        ApiSigning.clearApiKey();

        // Taken before the subclass and sync state are cleared. Access restrictions are refreshed
        // only when getAuthPermissions no longer returns the same list object.
        final List<String> permissionsBefore = SyncPrefs.getAuthPermissions();
        clearSavedCredentials();
        SyncPrefs.resetSyncState();

        if (SyncPrefs.getAuthPermissions() != permissionsBefore) {
            BackgroundExecutor.getInstance().execute(() -> refreshPreferences());
        }

        final AnalyticsComponent analytics = ProductCore.getInstance().getComponent(AnalyticsComponent.class);
        analytics.getAnalyticsTrackUseCase()
                .trackEvent(new LogoutRequest(), AttendeeApi::passThrough);

        analytics.getAnalyticsManager().resetListeners();

        final UserManager userManager = ProductCore.getInstance().getComponent(UserManager.class);

        userManager.clearSession();

        final AppInfoProvider appInfoProvider = ProductCore.getInstance().getComponent(AppInfoProvider.class);
        appInfoProvider.setAttendeeGroupCode("");

        final UserDatabaseManager userDatabaseManager = UserDatabaseManager.getInstance();
        userDatabaseManager.reset();

        final ServiceLocator locator = ProductCore.getInstance().getComponent(ServiceLocator.class);
        locator.reset();

        final PushModule pushModule = ProductCore.getInstance().getComponent(PushModule.class);

        final PushTagService pushTagService = pushModule.getOptionalService();

        // Clears the "role" and "ua_tag" tags, then removes tags using a null prefix.
        if (pushTagService != null) {
            pushTagService.setTags("role", null);
            pushTagService.setTags("ua_tag", null);

            pushTagService.removeTagsByPrefix(null);
        }

        clearLocalAttendees();

        final LogoutEvent logoutEvent = new LogoutEvent();

        final EventDTO eventDTO = appInfoProvider.getAppInfo().getEvent();
        // Local data is wiped when the one-shot flag is set or the event requires login. The flag
        // is then reset.
        if (wipeOnLogout || (eventDTO != null && eventDTO.isLoginRequired())) {
            logoutEvent.clearLocalData = true;
        }
        wipeOnLogout = false;

        ImageLoader.clearCache();
        FileCache.getInstance().clearMemory();

        //reset the option provider
        final PreferenceRegistry preferenceRegistry = ProductCore.getInstance().getComponent(PreferenceRegistry.class);
        // Drops the preference store of the event this instance was created for.
        preferenceRegistry.removeEventStore(appKey);

        // Posted last and on the UI thread, so listeners run only after every local reset above.
        AppUtil.runOnUiThread(() -> {
            postEvent(logoutEvent);
        });
    }

    /**
     * Log out, first setting the wipe flag when one is given
     */
    public void logoutWithFlag(final Boolean wipeOnLogout) {
        // A null argument keeps the current flag instead of clearing it.
        if (wipeOnLogout != null) {
            this.wipeOnLogout = wipeOnLogout;
        }

        logout();
    }

    /**
     * Override in subclasses to clear and reset any personalized settings or
     * credentials that were used during an authentication request
     */
    public void clearSavedCredentials() {

    }

    /**
     * Start the login
     */
    public abstract void startLogin(FragmentActivity callerFragment, BooleanCallback callback);

    /**
     * Syncs the user's data again once the sync interval has elapsed
     *
     * @return true if the sync was started
     */
    public boolean logoutIfExpired(Activity activity) {
        // The data syncs start only when shouldSyncNow allows it, and that result is returned.
        final boolean shouldSyncNow = (shouldSyncNow());
        if (shouldSyncNow) {
            clearSession(activity);
        }

        return shouldSyncNow;
    }

    /**
     * Offline returns false without touching lastSyncTime. For example, a sync delay of 300
     * seconds gives 300000 ms; with lastSyncTime 0 the first call passes. lastSyncTime is updated
     * only when true is returned, so later calls wait a full interval.
     */
    private boolean shouldSyncNow() {
        if (!ApiSigning.isNetworkAvailable()) {
            return false;
        }

        final long currentMillis = System.currentTimeMillis();

        final long checkMillis = AppConfig.getSyncDelay() * DateUtils.SECOND_IN_MILLIS;

        if ((currentMillis - lastSyncTime) > checkMillis) {
            lastSyncTime = currentMillis;

            return true;
        }

        return false;
    }

    /**
     * Indicate that the sync has started
     */
    public static class SyncStartedEvent {
    }

    /**
     * Indicate that the user has logged in
     */
    public static class LoginEvent {
    }

    /**
     * Indicates that the user has been logged out
     */
    public static class LogoutEvent {

        /**
         * Never set within this class.
         */
        public boolean keepSession;

        /**
         * Set by logout when its wipe flag was set or the event requires login.
         */
        public boolean clearLocalData;
    }

    /**
     * Posted after a profile fetch or update completes.
     */
    public static class ClearDatabaseEvent {
    }

    public static class ResetEvent {

    }

    public static class ChangeEvent {

    }
}
