/*
 * Models an attendee row and builds the cursor queries that list and rank attendees. The static
 * query helpers get the current database from AttendeeDatabaseHolder, assemble SQL in a SqlQuery
 * and wrap it in a SqlCursorLoader. Each helper falls back to an empty loader, null or -1 when no
 * attendee database is open. Instances fill their name and picture fields lazily: a getter calls
 * ensureLoaded, which leads to load and the shared HYDRATOR. When both permission tables exist,
 * the list queries and hasSerial hide attendees whose linked permissions are all outside the
 * granted set. Attendees with no linked permission stay visible. Data extension lookups try the
 * attendee database first, then aux data, then the signed-in user's synced data.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.pritelor.core.model.ProductCore;
import com.pritelor.core.user.UserManager;
import com.selbero.azimov.Controller;

import app.account.UserProfile;
import app.account.UserProfileLookup;
import app.config.AppConfig;
import app.database.attendee.AttendeeDatabaseHolder;
import app.engagement.AttendeeFavorites;
import app.engagement.UserDatabaseManager;
import app.sync.AttendeeApi;
import app.sync.AuxAttendeeSyncApi;
import app.sync.SyncPrefs;
import app.util.AppLog;
import app.util.AppUtil;
import app.util.CursorUtil;
import app.util.ReplaceInfoUtil;
import app.util.SqlCursorLoader;
import app.util.SqlQuery;
import app.util.SqliteDB;
import app.util.ValueUtil;

import java.util.List;
import java.util.regex.Pattern;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

import org.json.JSONException;
import org.json.JSONObject;

public class Attendee extends DataObject {

    /**
     * Shared by every instance; the serial is bound to ?1 and the row is read from whichever
     * attendee database is current when load runs.
     */
    private static final EntityCursorReader HYDRATOR = new EntityCursorReader("SELECT first_name, last_name, picture_url FROM attendee WHERE serial = ?1") {
            @Override
            protected SQLiteDatabase getDb() {
                return AttendeeDatabaseHolder.getCurrentDatabase();
            }

            @Override
            protected void fillFromCursor(DataObject entity, Cursor result) throws SQLException {
                final Attendee a = (Attendee) entity;
                a.firstName = SqliteDB.getStringOrDefault(result, 0, null);
                a.lastName = SqliteDB.getStringOrDefault(result, 1, null);
                if (a.lastName != null) {
                    // The name is first and last joined by a space when both are set, only the
                    // last name when the first is null, or the first name (possibly null) when the
                    // last is null. For example "Ada"/"Lovelace" gives "Ada Lovelace" and
                    // null/"Lovelace" gives "Lovelace".
                    a.name = a.firstName == null ? a.lastName : a.firstName + " " + a.lastName;
                } else {
                    a.name = a.firstName;
                }
                // picture_url is stored both as primaryText and as pictureUrl, so
                // getDefaultPictureUrl and getPictureUrl return the same value after a load.
                a.primaryText = SqliteDB.getStringOrDefault(result, 2, null);
                a.pictureUrl = a.primaryText;
            }
        };

    public static int TYPE_TEXT = 0,
                      TYPE_IMAGE = 1,
                      TYPE_LIST = 2,
                      TYPE_GRID = 3,
                      TYPE_HEADER = 4;

    /**
     * Filled only by HYDRATOR; read them through the getters, which call ensureLoaded first.
     */
    String firstName;
    String lastName;

    /**
     * Only the serial is set here; the name and picture fields stay null until the first getter
     * triggers a load.
     */
    public Attendee(long serial) {
        super(serial);
    }
    // CURSOR QUERIES

    public static SqlCursorLoader searchAttendees(Context c, String search, String[] displayTypes) {
        // Returns active attendees with non-empty first and last names whose search column
        // contains the input, ranked by a computed bonus and then by last name.
        final SQLiteDatabase db = AttendeeDatabaseHolder.getCurrentDatabase();
        if (db == null) return SqlCursorLoader.createEmpty(c);

        // double quotes delimit the search literals below, so any in the input are doubled
        search = search.replace("\"", "\"\"");

        final SqlQuery q = new SqlQuery();
        final StringBuilder bonusSb = new StringBuilder();
        // SQLite's LIKE(pattern, value) yields 1 or 0, so each weight counts only when its pattern
        // matches, and matching ignores ASCII case. For input "ann" and search "ann smith", the
        // matches are "ann %" (140), "ann%" (75) and "%ann%" (25), so the bonus is 240.
        bonusSb.append(String.format(
                    " LIKE(\"%1$s\", search) * 300 + \n"  // exact match (ignoring case)
            +       " LIKE(\"%1$s %%\", search) * 140 + \n"  // starts with search string followed by a space
            +       " LIKE(\"%% %1$s %%\", search) * 120 + \n"  // contains in the middle, not at start or end
            +       " LIKE(\"%% %1$s\", search) * 80 + \n"  // ends with search string preceded by a space
            +       " LIKE(\"%1$s%%\", search) * 75 + \n"  // starts with search string, not followed by a space
            +       " LIKE(\"%%%1$s\", search) * 50 + \n"  // ends with search string, not preceded by a space
            +       " LIKE(\"%%%1$s%%\", search) * 25 ",   // anywhere
                search));

        // The base filter needs the whole input somewhere in the search column; the loop below can
        // widen it.
        final StringBuilder whereadd = new StringBuilder(String.format(
                "search LIKE \"%%%1$s%%\" \n",                     // anywhere
                search));
        // For input with whitespace, each piece split on a single whitespace character adds 25 to
        // the bonus and adds an OR alternative. "ann smith" therefore also returns rows that
        // contain only "smith". Two adjacent spaces give an empty piece, whose pattern "%%"
        // matches any non-null search value.
        if (Pattern.compile("\\s").matcher(search).find()) {
            final String[] tmpa = search.split("\\s");
            for (final String matcher : tmpa) {
                bonusSb.append(String.format(" + LIKE(\"%%%1$s%%\", search) * 25", matcher));
                whereadd
                   .append(String.format(" OR search LIKE \"%%%1$s%%\" \n",                     // anywhere
                             matcher
                            ));
            }
        }

        String attendeePermLinks = "";
        String restrictedAttendees = "";
        // The LEFT JOINs keep attendees with no permission link, and the IS NULL branch lets them
        // through next to rows with a granted permission; DISTINCT removes the duplicate rows that
        // several links produce.
        if (hasPermissionTables()) {
            restrictedAttendees = " AND (p.permission IN ('" + TextUtils.join("','", SyncPrefs.getAuthPermissions()) + "') OR p.permission IS NULL)";
            attendeePermLinks = " LEFT JOIN attendee_permission_links AS apl ON a.serial = apl.attendee "
                                 + " LEFT JOIN permission AS p ON p.serial = apl.permission";
        }
        String displayTypesClause = "";
        // A null or empty displayTypes array applies no display type filter here.
        if (displayTypes != null && displayTypes.length > 0) {
            displayTypesClause = " AND details_display_type IN ('" + TextUtils.join("','", displayTypes) + "')";
        }

        // The ranking, ORDER BY and optional LIMIT all sit in the inner query, whose opening
        // parenthesis is closed only after the limit is appended. The outer SELECT renames serial
        // to _id for the cursor loader.
        String dirtySearchQuery = "SELECT "
                                       + "serial AS _id, first_name, last_name, picture_url, subtitle, bonus "
                                       + "FROM (SELECT DISTINCT *, " + bonusSb.toString() + " + 0 AS bonus "
                                       + " FROM "
                                       + " attendee AS a" + attendeePermLinks + " WHERE a.active = 1 "
                                       + "AND a.first_name IS NOT NULL AND a.last_name IS NOT NULL "
                                       + "AND a.first_name <> '' AND a.last_name <> '' "
                                       + " AND (" + whereadd.toString() + ")"
                                       + restrictedAttendees + displayTypesClause
                                       + " ORDER BY bonus desc, last_name asc";
        // app config provides limit value
        String limit = AppConfig.getSearchResultsLimit();
        // -1 means no limit; a missing or unparsable config value keeps it. A configured "50"
        // appends LIMIT 50, and "0" appends LIMIT 0, which returns no rows.
        int searchResultLimit = -1;
        if (AppUtil.hasText(limit)) {
            searchResultLimit = ValueUtil.parseIntOr(limit, -1);
        }
        if (searchResultLimit > -1) {
            dirtySearchQuery += " LIMIT " + searchResultLimit;
        }
        dirtySearchQuery += ")";
        q.append2(dirtySearchQuery);

        AppLog.warn("Attendee", "Search: " + dirtySearchQuery);

        return new SqlCursorLoader(c, q, db);
    }

    public static SqlCursorLoader queryByCategory(Context c, long categoryRef, String topFilter) {
        return queryAttendees(c, categoryRef, null, topFilter);
    }

    /**
     * A categoryRef of -1 skips the category join. A null or empty topFilter skips the top filter
     * join. A non-null attendees string is placed as-is into an IN list of serials, so it must be
     * comma-separated numbers, e.g. "12,15". Rows are ordered by sort_order without regard to
     * case.
     */
    public static SqlCursorLoader queryAttendees(Context c, long categoryRef, String attendees, String topFilter){
        final SQLiteDatabase db = AttendeeDatabaseHolder.getCurrentDatabase();
        if (db == null) return SqlCursorLoader.createEmpty(c);

        final SqlQuery q = new SqlQuery();
        q.append2("SELECT DISTINCT a.serial AS _id, a.first_name, a.last_name, a.picture_url, a.subtitle FROM attendee a ");
        if (categoryRef != -1) {
            q.append2(" JOIN attendee_category_links acl ON acl.attendee = a.serial AND acl.category = ?");
            q.addArg(Long.toString(categoryRef));
        }
        if (!TextUtils.isEmpty(topFilter)) {
            // topFilter is bound as a single argument, so IN ( ? ) matches only a uid equal to the
            // whole string.
            q.append2(" JOIN attendee_top_filter atf ON atf.uid = a.attendee_top_filter_ref AND atf.uid IN ( ? )");
            q.addArg(topFilter);
        }
        // Checked once so the join here and the permission condition below always agree.
        boolean permissionsTablesExist = hasPermissionTables();
        if (permissionsTablesExist) {
            q.append2(" LEFT JOIN attendee_permission_links AS apl ON a.serial = apl.attendee "
                      + " LEFT JOIN permission AS p ON p.serial = apl.permission");
        }
        q.append2(" WHERE a.active = 1");
        q.append2(" AND a.first_name IS NOT NULL AND a.last_name IS NOT NULL AND a.first_name <> '' AND a.last_name <> '' ");

        if (attendees != null) {
            q.append2(" AND a.serial IN (" + attendees + ")");
        }
        if (permissionsTablesExist) {
            q.append2(" AND (p.permission IN ('" + TextUtils.join("','", SyncPrefs.getAuthPermissions()) + "') OR p.permission IS NULL)");
        }

        q.append2(" ORDER BY a.sort_order COLLATE NOCASE");
        return new SqlCursorLoader(c, q, db);
    }

    public static SqlCursorLoader queryByTopFilter(Context c, String attendees) {
        // Passes no category and no top filter, so only the serial list and the permission rules
        // restrict the result.
        return queryAttendees(c, -1, attendees, null);
    }

    public static SqlCursorLoader queryByDisplayTypes(Context c, String attendees, String[] displayTypes) {
        return queryByCategoryAndDisplayTypes(c, -1, attendees, displayTypes);
    }

    /**
     * Same shape as queryAttendees, but with a display type filter instead of the top filter join.
     * displayTypes must not be null, because its length is read directly; an empty array adds no
     * display type condition.
     */
    public static SqlCursorLoader queryByCategoryAndDisplayTypes(Context c, long categoryRef, String attendees, String[] displayTypes) {
        final SQLiteDatabase db = AttendeeDatabaseHolder.getCurrentDatabase();
        if (db == null) return SqlCursorLoader.createEmpty(c);

        final SqlQuery q = new SqlQuery();
        q.append2("SELECT DISTINCT a.serial AS _id, a.first_name, a.last_name, a.picture_url, a.subtitle FROM attendee a ");
        if (categoryRef != -1) {
            q.append2(" JOIN attendee_category_links acl ON acl.attendee = a.serial AND acl.category = ?");
            q.addArg(Long.toString(categoryRef));
        }
        boolean permissionsTablesExist = hasPermissionTables();
        if (permissionsTablesExist) {
            q.append2(" LEFT JOIN attendee_permission_links AS apl ON a.serial = apl.attendee "
                      + " LEFT JOIN permission AS p ON p.serial = apl.permission");
        }
        q.append2(" WHERE a.active = 1");
        q.append2(" AND a.first_name IS NOT NULL AND a.last_name IS NOT NULL AND a.first_name <> '' AND a.last_name <> '' ");

        if (displayTypes.length > 0) {
            q.append2(" AND a.details_display_type IN ('" + TextUtils.join("','", displayTypes) + "')");
        }
        if (attendees != null) {
            q.append2(" AND a.serial IN (" + attendees + ")");
        }
        if (permissionsTablesExist) {
            q.append2(" AND (p.permission IN ('" + TextUtils.join("','", SyncPrefs.getAuthPermissions()) + "') OR p.permission IS NULL)");
        }

        q.append2(" ORDER BY a.sort_order COLLATE NOCASE");
        return new SqlCursorLoader(c, q, db);
    }

    /**
     * Turns an extension key into a display label from the first details_display row of type 'a'
     * for that key. It uses subtitle_txt from the options JSON, then title_txt, and otherwise
     * returns the key unchanged. For example, options {"title_txt":"Phone"} give "Phone". Options
     * that fail to parse are logged and leave the key.
     */
    private String readDisplayTitle(String key) {
        SqliteDB dbw = DatabaseAccess.getDatabaseWrapper();
        if (dbw != null) {
            SqlQuery q = new SqlQuery();
            q.append2("SELECT options FROM details_display WHERE type='a' " + "AND data_extension_key = ?");
            q.addArg(key);
            try (Cursor c = dbw.rawQueryFrom(q)) {
                if (c.moveToFirst()) {
                    String options = c.getString(0);
                    if (!TextUtils.isEmpty(options)) {
                        try {
                            JSONObject oo = new JSONObject(options);
                            String sub = oo.optString("subtitle_txt");
                            if (TextUtils.isEmpty(sub)) {
                                String t = oo.optString("title_txt");
                                if (!TextUtils.isEmpty(t)) {
                                    key = t;
                                }
                            } else {
                                key = sub;
                            }
                        } catch (JSONException e) {
                            AppLog.verbose("Attendee", e.getMessage());
                        }
                    }
                }
            }
        }
        return key;
    }

    /**
     * Maps an attendee serial to its original_serial text. It returns null when no database is
     * open or no row matches; if several rows match, the loop keeps the last one.
     */
    public static String getOriginalSerial(long attendeeSerial) {
        final SQLiteDatabase db = AttendeeDatabaseHolder.getCurrentDatabase();

        if (db == null) {
            return null;
        }

        String originalSerial = null;
        final SqlQuery sql = new SqlQuery.Builder()
                .columns(new String[]{ "original_serial" })
                .table("attendee")
                .build();

        sql.append2(" WHERE serial = '" + attendeeSerial + "'");

        Cursor q = db.query(sql.getSql());
        while (q.moveToNext()) {
            originalSerial = q.getString(0);
        }
        CursorUtil.closeQuietly(q);
        return originalSerial;
    }

    /**
     * Reverse of getOriginalSerial. It returns -1 when no database is open or nothing matches, and
     * the last matching row's serial when several share the original serial.
     */
    public static long getSerialByOriginal(String originalSerial) {
        final SQLiteDatabase db = AttendeeDatabaseHolder.getCurrentDatabase();

        if (db == null) {
            return -1;
        }

        long serial = -1;
        final SqlQuery sql = new SqlQuery.Builder()
                .columns(new String[]{ "serial" })
                .table("attendee")
                .build();

        sql.append2(" WHERE original_serial = ?");
        sql.addArg(originalSerial);

        Cursor q = db.rawQuery(sql.getSql(), sql.getArgs());
        while (q.moveToNext()) {
            serial = q.getLong(0);
        }
        CursorUtil.closeQuietly(q);
        return serial;
    }

    public static void broadcastAttendee(long attendeeSerial) {
        // Passes a new, unloaded instance that carries only the serial, so ReplaceInfoUtil works
        // from the serial alone.
        ReplaceInfoUtil.refreshModel(new Attendee(attendeeSerial));
    }

    /**
     * Returns true only when both the permission and attendee_permission_links tables exist. It
     * returns false when no database is open or the lookup throws. Every list query and hasSerial
     * call runs this check again, at two sqlite_master lookups each time.
     */
    public static boolean hasPermissionTables() {
        boolean hasPermissions = false;
        final SQLiteDatabase db = AttendeeDatabaseHolder.getCurrentDatabase();

        if (db == null) {
            return hasPermissions;
        }

        SQLiteStatement statement = null;
        try {
            statement = db.compileStatement(
                    "SELECT COUNT(*) FROM sqlite_master WHERE type = \"table\" AND tbl_name = ?");
            // permission table
            statement.bindString(1, "permission");
            // Binding index 1 again below replaces this value, so one compiled statement serves
            // both table checks.
            boolean hasPermissionTable = statement.simpleQueryForLong() > 0;
            // link table
            statement.bindString(1, "attendee_permission_links");
            boolean hasPermissionLinkTable = statement.simpleQueryForLong() > 0;

            hasPermissions = hasPermissionTable && hasPermissionLinkTable;
        }
        catch (SQLiteException e) {
            // no permission tables available at all...
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
        return hasPermissions;
    }

    // GENERIC

    @Override
    public String getTableName() {
        return "attendee";
    }

    public String getObjectTableName() {
        return "attendee";
    }

    @Override
    public String getExtensionTableName() {
        // "a" is also bound as table_name in buildAuxDataQuery and matches the type='a' rows read
        // in readDisplayTitle.
        return "a";
    }

    public String getBigPictureUrl() {
        // Uses the picture_big_url extension when it is non-empty, and otherwise the picture_url
        // loaded into primaryText.
        final String bigPicUrl = getDataExtension("picture_big_url");
        return TextUtils.isEmpty(bigPicUrl) ? getDefaultPictureUrl() : bigPicUrl;
    }

    public String getDefaultPictureUrl() {
        // super is called so the own-attendee override of getPrimaryText below, which returns an
        // email, never replaces the picture URL.
        return super.getPrimaryText();
    }

    // ABSTRACT MEMBERS

    @Override
    public String getDescription() {
        return "/attendee";
    }

    @Override
    public String getCategoryNames() {
        return "";
    }

    @Override
    protected SqliteDB getDatabase() {
        // A new SqliteDB wrapper is created on each call; null tells callers that no attendee
        // database is open.
        SQLiteDatabase db = AttendeeDatabaseHolder.getCurrentDatabase();

        if (db == null) {
            return null;
        }

        return new SqliteDB(db);
    }

    @Override
    public boolean isPinned() {
        // Favorite state is looked up by serial with the application context, so the caller's
        // context doesn't matter.
        return AttendeeFavorites.isFavorite(Controller.getAppContext(), serial);
    }

    @Override
    public int getOptionCount(Context ctx, int previousValue) {
        // AttendeeFavorites works out the next favorite state from previousValue, and that state
        // is returned as the option count.
        return AttendeeFavorites.cycleFavoriteState(ctx, this, previousValue);
    }

    @Override
    public String getSecondaryText() {
        // For the signed-in user's own attendee with a profile, this shows the profile phone; in
        // every other case, including a missing profile, it shows the big picture URL.
        final boolean own = AttendeeApi.getInstance().isOwnAttendee(this);
        if (own) {
            final UserManager um = ProductCore.getInstance().getComponent(UserManager.class);
            final UserProfile profile = UserProfileLookup.getProfileFor(um);
            if (profile != null) {
                return profile.getPhone();
            }
        }
        return getBigPictureUrl();
    }

    @Override
    public String getPrimaryText() {
        // Mirrors getSecondaryText: the own attendee with a profile gets the profile email, and
        // every other case gets the picture URL.
        final boolean own = AttendeeApi.getInstance().isOwnAttendee(this);
        if (own) {
            final UserManager um = ProductCore.getInstance().getComponent(UserManager.class);
            final UserProfile profile = UserProfileLookup.getProfileFor(um);
            if (profile != null) {
                return profile.getEmail();
            }
        }
        return getDefaultPictureUrl();
    }


    // FIELD ACCESS

    public String getFirstName() { ensureLoaded(); return firstName; }

    @Override
    protected void load() {
        // No load is attempted while no attendee database is open; loaded is set to false and the
        // fields keep their values.
        if (AttendeeDatabaseHolder.getCurrentDatabase() == null) {
            loaded = false;
            return;
        }
        HYDRATOR.hydrate(this);
    }

    @Override
    public boolean hasSerial() {
        // Narrows the base result by permissions when both permission tables exist. An attendee
        // with no linked permission passes. One with links passes only if at least one link is
        // granted. For example, links {vip, staff} pass with granted [staff] and fail with granted
        // [].
        boolean hasSerial = super.hasSerial();

        if (hasSerial && hasPermissionTables()) {
            final SqlQuery q = new SqlQuery();
            q.append2(
                // permissions attached to this attendee
                "SELECT p.permission FROM permission p "
                + "JOIN attendee_permission_links AS apl ON p.serial = apl.permission WHERE apl.attendee = ?");
            q.addArg(Long.toString(getSerial()));

            SQLiteDatabase db = AttendeeDatabaseHolder.getCurrentDatabase();

            if (db == null) {
                // If the database has gone away, the base result is returned unfiltered.
                return hasSerial;
            }

            Cursor perms = db.rawQuery(q.getSql(), q.getArgs());
            if (perms.getCount() == 0) {
                hasSerial = true;
            } else {
                List<String> authPermissions = SyncPrefs.getAuthPermissions();

                boolean has = false;
                while (perms.moveToNext()) {
                    if (authPermissions.contains(perms.getString(0)))  {
                        has = true; break;
                    }
                }

                hasSerial = has;
            }
            CursorUtil.closeQuietly(perms);
        }

        return hasSerial;
    }

    @Override
    public String getDataExtension(String key) {
        if (AttendeeDatabaseHolder.getCurrentDatabase() == null) {
            return null;
        }

        String value = super.getDataExtension(key);
        if (AuxAttendeeSyncApi.isEnabled() && TextUtils.isEmpty(value)) {
            value = getAuxDataValue(key);
        }
        if (TextUtils.isEmpty(value)) {
            final AttendeeApi aa = AttendeeApi.getInstance();
            if (aa.getUserId() == getSerial()) {
                // try user metadata
                final String userData = SyncPrefs.getUserData(key);
                if (!TextUtils.isEmpty(userData)) {
                    value = userData;
                }
            }
        }
        return value;
    }

    /**
     * Reads the value column of the first aux_attendee_data row for this attendee and key from the
     * user database, ordered by sort_order. It returns null when there is no row, and also when
     * the query throws, which is logged.
     */
    public String getAuxDataValue(String key) {
        SqlQuery sql = buildAuxDataQuery(key);
        String value = null;
        Cursor cursor;
        try {
            cursor = UserDatabaseManager.getInstance().getDatabase().rawQuery(sql.getSql(), sql.getArgs());
        } catch (Exception e) {
            AppLog.error("Attendee", "getAuxDataExtensionByKey(" + key + ")");
            cursor = null;
        }
        if (cursor != null) {
            if(cursor.moveToFirst()) {
                value =  cursor.getString(1);
            }
            cursor.close();
        }
        return value;
    }

    /**
     * The nine columns, in this order, match buildDataExtensionRequest and the single-row query in
     * getDataExtensionCursor, so consumers can read any source by position. Arguments bind in
     * order: key, "a", then the serial.
     */
    protected SqlQuery buildAuxDataQuery(String key) {
        SqlQuery q = new SqlQuery();
        q.append2(
        "SELECT sort_order as _id, value, title, subtitle, link, picture_url, table_name, serial_ref, serial FROM aux_attendee_data "
        + "WHERE key = ? "
        + "AND table_name = ? AND serial_ref = ? "
        + "ORDER BY sort_order");
        q.addArg(key);
        q.addArg(getExtensionTableName());
        q.addArg(Long.toString(getSerial()));

        return q;
    }

    @Override
    public SqlCursorLoader getDataExtensionCursor(String key) {
        // Picks one source. With no attendee database it returns an empty loader. With aux sync
        // enabled it always uses the aux query, even when that query finds nothing. Otherwise it
        // tries the user's synced data and finally data_extensions.
        final Context context = Controller.getAppContext();
        final SQLiteDatabase db = AttendeeDatabaseHolder.getCurrentDatabase();

        if (db == null) {
            return SqlCursorLoader.createEmpty(context);
        }

        if (AuxAttendeeSyncApi.isEnabled()) {
            final SqlQuery q = buildAuxDataQuery(key);
            return new SqlCursorLoader(context, q, UserDatabaseManager.getInstance().getDatabase());
        }

        // try user data first - as a single row with the extension key as the title
        if (AttendeeApi.getInstance().getUserId() == getSerial() && !PreferencesStore.getDefaultPreferences().getBoolean("pref_read_profile_from_db", false)) {
            // Reached only for the current user's own attendee when pref_read_profile_from_db is
            // false; an empty synced value falls through to the data_extensions query.
            final String userData = SyncPrefs.getUserData(key);
            if (!TextUtils.isEmpty(userData)) {
                // Resolve key to pretty title
                String title = readDisplayTitle(key);

                // single quotes delimit the literals, so any in the values are doubled
                final String quotedData = userData.replace("'", "''");
                if (title != null) {
                    title = title.replace("'", "''");
                }

                final SqlQuery uq = new SqlQuery();
                // Builds one constant row in the nine-column layout: the user data fills the value
                // and title positions and the resolved label fills subtitle. For example, data
                // O'Neil is written as 'O''Neil' and reads back as O'Neil.
                uq.append2("SELECT 0 as _id, '" + quotedData + "', '"
                           + quotedData + "', '" + title + "', '', '', '', '', 0");
                return new SqlCursorLoader(context, uq, db);
            }
        }
        // regular data extension query - from normal db
        SqlQuery q = buildDataExtensionRequest(key);
        return new SqlCursorLoader(Controller.getAppContext(), q, db);
    }

    @Override
    protected SqlQuery buildDataExtensionRequest(String key) {
        SqlQuery q = new SqlQuery();
        // The constant 'a' and -1 fill the table_name and serial positions, so this query has the
        // same layout as the aux query.
        q.append2("SELECT sort_order as _id, value, title, subtitle, link, picture_url, 'a', serial_ref, -1 FROM data_extensions "
        + "WHERE key = ? "
        + "AND serial_ref = ? "
        + "ORDER BY sort_order");
        q.addArg(key);
        q.addArg(Long.toString(getSerial()));

        return q;
    }

    public String getLastName() { ensureLoaded(); return lastName; }

    /**
     * Set only by HYDRATOR, from picture_url.
     */
    String pictureUrl;

    public String getPictureUrl() { ensureLoaded(); return pictureUrl; }

    /**
     * Calling getPictureUrl triggers a load; a null or empty URL counts as no picture.
     */
    public boolean hasPicture() { return !TextUtils.isEmpty(getPictureUrl()); }
}
