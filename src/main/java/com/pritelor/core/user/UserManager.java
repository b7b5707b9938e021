/*
 * Keeps the signed-in user's session (id, profile, roles and accounts) in memory and mirrors it
 * into SyncPrefs, the local SQLCipher database and a role store. init queues a background rebuild
 * of the session from preferences, and the public update methods swap in a new User under the
 * instance lock, then persist the changed parts. A profile that cannot be written because no
 * SQLCipher database is open waits in pendingProfile. Each ClearDatabaseEvent, which a successful
 * write also posts, schedules reloadUser either to retry that profile or to refresh the profile
 * from the attendee row. Role lists go through RoleSyncer on the io scheduler, and a completed
 * sync posts UserChangedEvent.
 */
package com.pritelor.core.user;

import android.content.ContentValues;

import com.pritelor.core.model.ProductCore;
import com.selbero.azimov.model.Attendee;

import app.ui.details.PreferenceStore;

import app.account.Account;
import app.account.LinkedAccount;
import app.account.ProviderAccount;
import app.account.Role;
import app.account.RoleStore;
import app.account.RoleSyncer;
import app.account.SqlRoleStore;
import app.account.User;
import app.account.UserProfile;

import app.database.data.Database;
import app.engagement.UserDatabaseManager;
import app.modules.BaseComponent;
import app.push.tags.PushTagService;
import app.push3.PushModule;
import app.sync.AttendeeApi;
import app.sync.BackgroundExecutor;
import app.sync.SyncPrefs;
import app.util.AppLog;
import app.util.AppUtil;
import app.util.ValueUtil;
import app.wiring.AppComponent;

import database.domain.DatabaseStateSource;

import schedulers.MainSchedulers;
import io.Subscribe;
import io.reactivex.disposables.CompositeDisposable;
import app.bus.EventBus;
import inject.DatabaseProvider;
import signals.UserChangedEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

public class UserManager implements BaseComponent {

    private static final String TAG = "UserManager";

    /**
     * Queried on every profile write, so a database opened or closed later is seen at write time.
     */
    private final DatabaseProvider<DatabaseStateSource> modelProvider;
    private final Providers providers;
    private final ExecutorService executor;
    /**
     * Holds role-sync subscriptions; clearSession disposes them, cancelling any sync still in
     * flight.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Created lazily by the first role read or sync and replaced by a fresh instance on each
     * logout event.
     */
    private RoleStore store;

    /**
     * Null before the background load finishes, when no user id is stored, or after clearSession;
     * reads and writes go through the instance lock.
     */
    private User session;
    // profile kept until the database is available to store it
    private volatile UserProfile pendingProfile;

    // injected providers, executor and database state source
    UserManager(Providers providers, ExecutorService executor,
            DatabaseProvider<DatabaseStateSource> modelProvider) {
        this.providers = providers;
        this.executor = executor;
        this.modelProvider = modelProvider;
    }

    /**
     * Default wiring: real providers, the shared background executor, and the app component's
     * local cache as database source.
     */
    public UserManager() {
        this(new Providers(), BackgroundExecutor.getInstance().getExecutor(),
                UserManager::createModelRepository);
    }

    /**
     * Error consumer for role syncs; only the message is logged, at verbose level.
     */
    private static void logError(Throwable err) throws Exception {
        AppLog.verbose(TAG, err.getMessage());
    }

    /**
     * Runs on the executor after each ClearDatabaseEvent. It first retries a parked profile, and
     * otherwise rebuilds the session profile from the attendee row.
     */
    private void reloadUser() {
        User stateSnapshot = readSession();

        // Nothing to refresh without a session or when its id is -1, the value stored for no user.
        if (stateSnapshot == null || -1L == stateSnapshot.getId()) {
            return;
        }

        UserProfile queued;

        // Taking and clearing the parked profile in one locked step keeps two concurrent reloads
        // from both writing it.
        synchronized (this) {
            queued = pendingProfile;
            if (queued != null) {
                pendingProfile = null;
            }
        }

        // A parked profile is written only while it still equals the session's profile; a stale
        // one is dropped here.
        if (queued != null && queued.equals(stateSnapshot.getProfile())) {
            saveProfileToDb(stateSnapshot.getId(), queued);
            return;
        }

        Attendee attendee = new Attendee(stateSnapshot.getId());

        // Only when hasSerial reports a matching attendee is the profile rebuilt; otherwise the
        // session stays as it is.
        if (attendee.hasSerial()) {
            String first = attendee.getFirstName();
            String last = attendee.getLastName();
            String profileName = attendee.name();
            String avatar = attendee.getDefaultPictureUrl();
            String bigAvatar = attendee.getBigPictureUrl();
            // The email is used only when has_email is exactly "1"; any other or missing value
            // yields an empty email.
            String email = "1".equals(attendee.getAuxDataValue("has_email"))
                    ? attendee.getAuxDataValue("email")
                    : "";
            // A missing active extension reads as 0, so the profile becomes inactive.
            boolean active = attendee.getIntExtension("active", 0) == 1;
            String detailsType = attendee.getDetailsDisplayType();
            UserProfile synced = new com.pritelor.core.user.UserProfile(first, last, profileName,
                    avatar, bigAvatar, email, active, detailsType);

            saveProfilePrefs(synced);

            // The session is re-read under the lock so roles and accounts changed since the
            // snapshot are kept; only the profile is replaced.
            synchronized (this) {
                UserManager.StateDraft sd = new UserManager.StateDraft()
                        .copyFrom(session);
                session = new User(
                        stateSnapshot.getId(),
                        synced,
                        sd.attendees,
                        sd.accounts);
            }
        }
    }

    /**
     * The first matching instanceof branch picks the key group, so each account is written under
     * one set of SyncPrefs keys; other Account types are not stored.
     */
    private void persistAccount(String tok, Account account) {
        if (account instanceof AuthToken) {
            // An id that does not parse as a long is stored as -1, which loadSessionFromPrefs
            // treats as no user, e.g. "42" stores 42 but "abc" stores -1.
            Long user_id = ValueUtil.parseLongOr(account.getUserId(), -1L);
            SyncPrefs.putPref("Sync_user_id", user_id == null ? Long.valueOf(-1L) : user_id);
            SyncPrefs.putPref("Sync_token", account.getToken());
            SyncPrefs.putPref("Sync_token_expires", account.getExpiresAt());
            SyncPrefs.putPref("Sync_refresh_token", account.getRefreshToken());
        } else if (account instanceof LinkedAccount) {
            SyncPrefs.putPref("external_provider_id", account.getProviderId());
            SyncPrefs.putPref("external_token", account.getToken());
            SyncPrefs.putPref("external_token_expires", account.getExpiresAt());
            SyncPrefs.putPref("external_refresh_token", account.getRefreshToken());
            SyncPrefs.putPref("external_user_id", account.getUserId());
        } else if (account instanceof ProviderAccount) {
            // loadSessionFromPrefs requires this combined key to split into two parts before it
            // reads the separate keys below.
            SyncPrefs.putPref("Sync_social_network_id",
                    account.getProviderId() + ":::" + account.getUserId());
            SyncPrefs.putPref("Sync_social_network_provider_id", account.getProviderId());
            SyncPrefs.putPref("Sync_social_network_user_id", account.getUserId());
            SyncPrefs.putPref("Sync_social_network_network_token", account.getToken());
            SyncPrefs.putPref("Sync_social_network_refresh_token", account.getRefreshToken());
            SyncPrefs.putPref("Sync_social_network_token_expires", account.getExpiresAt());
        }
    }

    /**
     * Writes each non-null field to both the external_* preferences and the user-data store; null
     * fields keep their earlier values. Getters map to keys as written below: getEmail to the
     * picture URL, getPhone to the big picture URL, getDisplayName to the email, getLocale and
     * getCountry to first and last name, getAvatarUrl to profile name, getOptedIn to active,
     * getTimezone to display type.
     */
    private void saveProfilePrefs(UserProfile profile) {
        if (profile == null) {
            return;
        }

        String image_url = profile.getEmail();
        String image_big_url = profile.getPhone();
        String email = profile.getDisplayName();
        String first = profile.getLocale();
        String last = profile.getCountry();
        String name = profile.getAvatarUrl();
        Boolean active = profile.getOptedIn();
        String details_display_type = profile.getTimezone();

        if (image_url != null) {
            SyncPrefs.putPref("external_user_picture_url", image_url);
            SyncPrefs.setUserData("picture_url", image_url);
        }

        if (image_big_url != null) {
            SyncPrefs.putPref("external_user_picture_big_url", image_big_url);
            SyncPrefs.setUserData("picture_big_url", image_big_url);
        }

        if (email != null) {
            SyncPrefs.putPref("external_user_profile_email", email);
            // has_email follows the email text, e.g. "" gives "0" and "x" gives "1", which
            // reloadUser checks before reading the email.
            SyncPrefs.setUserData("has_email", AppUtil.hasText(email) ? "1" : "0");
            SyncPrefs.setUserData("email", email);
        }

        if (first != null) {
            SyncPrefs.putPref("external_user_first_name", first);
            SyncPrefs.setUserData("first_name", first);
        }

        if (last != null) {
            SyncPrefs.putPref("external_user_last_name", last);
            SyncPrefs.setUserData("last_name", last);
        }

        if (name != null) {
            SyncPrefs.putPref("external_user_profile_name", name);
        }

        if (active != null) {
            SyncPrefs.putPref("external_user_profile_active", active);
        }

        if (details_display_type != null) {
            SyncPrefs.putPref("external_user_profile_display_type", details_display_type);
        }
    }

    /**
     * Writes the profile into the attendee table and its key/value extensions in one transaction,
     * then posts ClearDatabaseEvent so listeners, this class included, reload. Without an open
     * SQLCipher database the profile is parked in pendingProfile for a later reloadUser instead.
     */
    private void saveProfileToDb(long serial, UserProfile description) {
        Database activeDb = modelProvider.get().getCurrentDatabase();

        if (activeDb == null) {
            UserManager.this.pendingProfile = description;
            return;
        }

        Object rawDb = activeDb.getNativeDatabase();

        if (!(rawDb instanceof SQLiteDatabase)) {
            UserManager.this.pendingProfile = description;
            return;
        }

        SQLiteDatabase writable = (SQLiteDatabase) rawDb;
        // Cleared before writing, so a write that fails below is logged but not retried.
        UserManager.this.pendingProfile = null;

        boolean changed = false;

        try {
            writable.beginTransaction();

            insertExtension(writable, serial, "first_name", description.getLocale());
            insertExtension(writable, serial, "last_name", description.getCountry());
            insertExtension(writable, serial, "picture_url", description.getEmail());
            insertExtension(writable, serial, "picture_big_url", description.getPhone());
            insertExtension(writable, serial, "has_email",
                    AppUtil.hasText(description.getDisplayName()) ? "1" : "0");
            insertExtension(writable, serial, "email", description.getDisplayName());

            // Each preference entry becomes an extension row under its own key; a null map adds
            // none.
            Map<String, String> extras = description.getPreferences();

            if (extras != null) {
                for (Map.Entry<String, String> entry : extras.entrySet()) {
                    insertExtension(writable, serial, entry.getKey(), entry.getValue());
                }
            }

            ContentValues atts = new ContentValues();
            atts.put("first_name", description.getLocale());
            atts.put("last_name", description.getCountry());
            atts.put("picture_url", description.getEmail());
            atts.put("active", description.getOptedIn());
            atts.put("details_display_type", description.getTimezone());

            // Updates the attendee row when hasSerial reports one, else inserts a new row keyed by
            // serial.
            Attendee check = new Attendee(serial);

            if (check.hasSerial()) {
                writable.update("attendee", atts, "serial=?",
                        new String[] {
                                String.valueOf(serial)
                        });
            } else {
                atts.put("serial", serial);
                writable.insert("attendee", null, atts);
            }

            writable.setTransactionSuccessful();

            changed = true;
        } catch (SQLiteException err) {
            AppLog.verbose(TAG, "Error updating profile in db: " + err.getMessage());
        } finally {
            writable.endTransaction();
        }

        if (changed) {
            EventBus.post(new AttendeeApi.ClearDatabaseEvent());
        }
    }

    /**
     * Completion posts UserChangedEvent and failures only reach logError; the subscription stays
     * in disposables until clearSession.
     */
    private void syncToServer(long userId, String abValue, List<Role> roles) {
        if (store == null) {
            store = providers.createStore();
        }

        RoleSyncer syncer = new RoleSyncer(store, providers.createEventService());
        disposables.add(syncer.syncRoles(userId, roles).ignoreElements()
                .subscribeOn(MainSchedulers.io())
                .subscribe(UserManager::postUserChanged, UserManager::logError));
    }

    private synchronized void setSession(User newSession) {
        session = newSession;
    }

    private synchronized User readSession() {
        return session;
    }

    /**
     * Runs on the executor and blocks on the role store, turning a read error into an empty role
     * list; with no Sync_user_id stored the session is left unchanged.
     */
    private void loadSessionFromPrefs() {
        if (store == null) {
            store = providers.createStore();
        }

        List<Role> roles = store.getRoles().toList().onErrorReturnItem(new ArrayList<>())
                .blockingGet();
        long userId = SyncPrefs.getPref("Sync_user_id", -1L);

        if (-1L == userId) {
            return;
        }

        String first = SyncPrefs.getPref("external_user_first_name", "");
        String last = SyncPrefs.getPref("external_user_last_name", "");
        String name = SyncPrefs.getPref("external_user_profile_name", "");
        String image = SyncPrefs.getPref("external_user_picture_url", "");
        String bigImage = SyncPrefs.getPref("external_user_picture_big_url", "");
        String email = SyncPrefs.getPref("external_user_profile_email", "");
        // Missing values fall back to empty strings, active true and display type "a".
        Boolean active = SyncPrefs.getPref("external_user_profile_active", true);
        String attendeeDisplay = SyncPrefs.getPref(
                "external_user_profile_display_type", "a");

        UserProfile profile = new com.pritelor.core.user.UserProfile(first, last, name, image,
                bigImage, email, active, attendeeDisplay);
        Set<Account> accounts = new HashSet<>();

        String token = SyncPrefs.getPref("Sync_token", "");
        String refresh = SyncPrefs.getPref("Sync_refresh_token", "");
        long expires = SyncPrefs.getPref("Sync_token_expires", 0L);
        // The backend token is always added, with empty strings and expiry 0 when nothing was
        // stored.
        accounts.add(new AuthToken(userId, token, refresh, expires));

        String external = SyncPrefs.getPref("external_provider_id", "");
        String externalUser = SyncPrefs.getPref("external_user_id", "");

        // A linked account is restored only when both its provider id and user id are non-empty.
        if (AppUtil.hasText(external) && AppUtil.hasText(externalUser)) {
            String value = SyncPrefs.getPref("external_token", "");
            long externalExpires = SyncPrefs.getPref("external_token_expires", 0L);
            String externalRefresh = SyncPrefs.getPref("external_refresh_token", "");

            accounts.add(
                    new LinkedAccount(external, externalUser, value, externalRefresh, externalExpires));
        }

        providers.getPrefs();
        String provided = SyncPrefs.getPref("Sync_social_network_id", "");

        // stored as "<provider>:::<user id>"
        if (AppUtil.hasText(provided) && provided.contains(":::")) {
            // split drops trailing empty strings, so "p:::42" gives two parts but "p:::" gives one
            // and is skipped, as is a value with a second separator.
            String[] parts = provided.split(":::");

            if (parts.length == 2) {
                // The separate provider and user keys take precedence; the split parts are only
                // defaults for them.
                String provider = SyncPrefs.getPref("Sync_social_network_provider_id", parts[0]);
                String socialUser = SyncPrefs.getPref("Sync_social_network_user_id", parts[1]);
                String socialValue = SyncPrefs.getPref("Sync_social_network_network_token", "");
                String socialRefresh = SyncPrefs.getPref("Sync_social_network_refresh_token", "");
                long socialExpires = SyncPrefs.getPref("Sync_social_network_token_expires", 0L);

                accounts.add(
                        new ProviderAccount(provider, socialUser, socialValue, socialRefresh,
                                socialExpires));
            }
        }

        setSession(new User(userId, profile, roles, accounts));
    }

    @Override
    public void init() {
        // load session async and register for event bus
        scheduleSessionLoad();
        // The session load is asynchronous, so getSession can still return null right after init.
        EventBus.register(this);
    }

    /**
     * Copies each non-null field of source onto target and returns target itself, mutated; a
     * preferences map replaces target's map whole rather than merging entries.
     */
    public UserProfile mergeProfile(UserProfile target, UserProfile source) {
        if (target.equals(source)) {
            return target;
        }

        String firstName = source.getLocale();
        String lastName = source.getCountry();
        String picture = source.getAvatarUrl();
        String pictureBig = source.getEmail();
        String email = source.getPhone();
        String hasEmail = source.getDisplayName();
        Map<String, String> prefs = source.getPreferences();
        Boolean active = source.getOptedIn();
        String display = source.getTimezone();

        if (firstName != null) {
            target.setLocale(firstName);
        }
        if (lastName != null) {
            target.setCountry(lastName);
        }
        if (picture != null) {
            target.setAvatarUrl(picture);
        }
        if (pictureBig != null) {
            target.setEmail(pictureBig);
        }
        if (email != null) {
            target.setPhone(email);
        }
        if (hasEmail != null) {
            target.setDisplayName(hasEmail);
        }
        if (prefs != null) {
            target.setPreferences(prefs);
        }
        if (active != null) {
            target.setOptedIn(active);
        }
        if (display != null) {
            target.setTimezone(display);
        }

        return target;
    }

    /**
     * Stored preferences, database rows and the role store are left as they are.
     */
    public synchronized void clearSession() {
        session = null;
        pendingProfile = null;
        disposables.clear();
    }

    /**
     * Returns the session only when its id equals serial, e.g. session id 7 with serial 8 gives
     * null.
     */
    public User sessionForSerial(long serial) {
        User current = readSession();

        if (current != null && current.getId() == serial) {
            return current;
        }
        return null;
    }

    /**
     * Removing before adding lets each addition replace an equal account already in the set, since
     * HashSet.add keeps the existing element. Every account in the merged set is then persisted,
     * not only the additions. With no session, the profile is null and roles are empty.
     */
    public synchronized void updateAccounts(long userId, String abValue,
            Collection<Account> additions) {
        UserManager.StateDraft sd = new UserManager.StateDraft().copyFrom(session);
        Set<Account> merged = sd.accounts;
        merged.removeAll(additions);
        merged.addAll(additions);
        session = new User(userId, sd.profile, sd.attendees, merged);

        for (Account account : merged) {
            persistAccount(abValue, account);
        }
    }

    /**
     * A null snapshot is ignored; otherwise roles and accounts are kept and the profile goes to
     * memory, preferences and the database in that order.
     */
    public synchronized void updateProfile(long userId, UserProfile snapshot) {
        if (snapshot == null) {
            return;
        }

        UserManager.StateDraft sd = new UserManager.StateDraft().copyFrom(session);
        session = new User(userId, snapshot, sd.attendees, sd.accounts);

        saveProfilePrefs(snapshot);
        saveProfileToDb(userId, snapshot);
    }

    /**
     * Replaces the whole session, then writes the profile, starts a role sync and stores each
     * given account.
     */
    public synchronized void replaceSession(long userId, String abValue, UserProfile profile,
            List<Role> updatedRoles, List<Account> accountList) {
        session = new User(userId, profile, updatedRoles, new HashSet<>(accountList));

        saveProfilePrefs(profile);
        saveProfileToDb(userId, profile);
        syncToServer(userId, abValue, updatedRoles);

        for (Account account : accountList) {
            persistAccount(abValue, account);
        }
    }

    @Subscribe
    public void onAttendeeLogout(AttendeeApi.LogoutEvent event) {
        pendingProfile = null;
        store = providers.createStore();
    }

    @Subscribe
    public void onAttendeeProfileUpdated(AttendeeApi.ClearDatabaseEvent event) {
        // saveProfileToDb also posts this event after each successful write; the reload runs on
        // the executor, so the handler returns at once.
        scheduleProfileReload();
    }

    /**
     * Both steps happen under the instance lock, but the sync itself runs later on the io
     * scheduler.
     */
    public synchronized void updateSyncData(long userId, String token, List<Role> roles) {
        syncToServer(userId, token, roles);
        UserManager.StateDraft sd = new UserManager.StateDraft().copyFrom(session);
        session = new User(userId, sd.profile, roles, sd.accounts);
    }

    private void insertExtension(SQLiteDatabase db, long serial, String key, String value) {
        ContentValues values = new ContentValues();
        values.put("serial_ref", serial);
        values.put("key", key);
        values.put("value", value);
        // CONFLICT_REPLACE removes any row that clashes on a unique constraint and inserts this
        // one, so saving a key again overwrites instead of failing.
        db.insertWithOnConflict("data_extensions", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private static void postUserChanged() throws Exception {
        EventBus.post(new UserChangedEvent());
    }

    private void scheduleSessionLoad() {
        executor.submit(this::loadSessionFromPrefs);
    }

    private void scheduleProfileReload() {
        executor.submit(this::reloadUser);
    }

    public User getSession() {
        return readSession();
    }

    /**
     * Builds collaborators; the package-private constructor accepts another instance in its place.
     */
    static class Providers {
        RoleStore createStore() {
            UserDatabaseManager insert = UserDatabaseManager.getInstance();
            // The role table is ensured before the store is opened over the user database.
            insert.ensureTable(new RoleTable());
            SQLiteDatabase db = insert.getDatabase();
            return new SqlRoleStore(db);
        }

        PushTagService createEventService() {
            return ProductCore.getInstance()
                    .getComponent(PushModule.class)
                    .getOptionalService();
        }

        PreferenceStore getPrefs() {
            return SyncPrefs.getPrefs();
        }
    }

    /**
     * Starts with no profile, an empty role list and an empty account set, so updates on a null
     * session start from these defaults.
     */
    private static class StateDraft {
        private UserProfile profile = null;
        private List<Role> attendees = new ArrayList<>();
        private Set<Account> accounts = new HashSet<>();

        StateDraft copyFrom(User state) {
            if (state == null) {
                return this;
            }

            this.profile = state.getProfile();
            this.attendees = state.getRoles();
            this.accounts = state.getAccounts();

            return this;
        }
    }

    /**
     * Serves as the DatabaseProvider method reference in the default constructor.
     */
    private static DatabaseStateSource createModelRepository() {
        return ProductCore.getInstance().getComponent(AppComponent.class).createLocalCache();
    }
}
