/*
 * Base type for database-backed app entities such as events, event types, venues, attendees,
 * banners and meetings, each identified by a numeric serial that keys its row in the subclass's
 * table. Static factories turn a type name, a URL-style path or a short code into a fresh,
 * unloaded subclass, or resolve outside keys to a serial. Instance accessors read columns of the
 * object's own row through the shared DatabaseAccess wrapper; name, texts and the enabled flag are
 * filled lazily by the subclass's load() through ensureLoaded(). Other members build SQL text for
 * discover feeds, parent links, categories, related items and data_extensions rows, and expand
 * {:key:} placeholders in templates from those values.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.selbero.azimov.Controller;

import actions.TabsAction;
import app.bus.EventBus;
import app.config.AppConfig;
import app.config.SemanticStrings;
import app.engagement.DbQueries;
import app.events.Nav;
import app.util.AppLog;
import app.util.AppUtil;
import app.util.CursorUtil;
import app.util.SqlCursorLoader;
import app.util.SqlQuery;
import app.util.SqliteDB;
import app.util.ViewUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Subclasses supply getTableName() and load(), and their getTypeName() value decides which branch
 * each type switch below takes.
 */
public abstract class DataObject {
    /**
     * Row key in the subclass's table; the no-argument constructor sets it to -1.
     */
    protected long serial;
    protected String name;
    protected String primaryText;
    protected String secondaryText;
    /**
     * Filled on demand by getOriginalSerial(), which queries again while it is still null or
     * empty.
     */
    protected String originalSerial;
    /**
     * Read through isEnabled2() after load(), so it stays true unless load() sets it otherwise.
     */
    protected boolean enabled = true;
    /**
     * Guards load(); reset() clears it so the next accessor reloads the lazy fields.
     */
    boolean loaded = false;

    protected DataObject() {
        loaded = false;
        serial = -1L;
    }

    /**
     * Takes the serial as given and leaves loaded false, so the first lazy accessor triggers
     * load().
     */
    public DataObject(long serial) {
        this.serial = serial;
    }

    /**
     * Maps a table-style type name to a new subclass instance; an unknown type returns null, so
     * callers have to check the result. The banner case narrows the serial to int, so a serial
     * above Integer.MAX_VALUE wraps around.
     */
    public static DataObject createByType(String type, long serial) {
        DataObject dataObj = null;

        switch (type) {
            case "event":
                dataObj = new Event(serial);
                break;
            case "event_type":
                dataObj = new EventType(serial);
                break;
            case "venue":
                dataObj = new Venue(serial);
                break;
            case "attendee":
                dataObj = new Attendee(serial);
                break;
            case "advertising_banners":
                dataObj = new AdBanner((int) serial);
                break;
            default:
        }

        return dataObj;
    }

    /**
     * Every slash is removed first, so "/venue/" and "venue" both reach the same case. Plural and
     * category paths give category objects while singular paths give the entity itself: "/events"
     * becomes "events" and yields EventCategory, but "/event" yields Event. Unmatched paths return
     * null.
     */
    public static DataObject createByPath(String path, long serial) {
        final String table = path.replace("/", "");
        DataObject entity = null;

        switch( table ) {
            case "index_categories":
            case "index_category":
            case "indexes":
                entity = new EventTypeCategory(serial); break;

            case "events":
            case "event_category":
            case "event_categories":
                entity = new EventCategory(serial); break;

            case "venues":
            case "venue_category":
            case "venue_categories":
                entity = new VenueCategory(serial); break;

            // "messages" is handled as an attendee path, the same way findSerialByPath treats it.
            case "messages":
            case "attendee":
                entity = new Attendee(serial); break;

            case "event":
                entity = new Event(serial); break;

            case "index":
            case "event_type":
                entity = new EventType(serial); break;

            case "venue":
                entity = new Venue(serial); break;
            case "meeting":
                entity = new Meeting(serial); break;
            default:
        }

        return entity;
    }

    /**
     * Short codes match the type values that queryDiscoverLinks joins on (e, et, v, ad), plus "a"
     * for attendees; an unknown code is logged at debug level and null is returned.
     */
    public static DataObject createByAbbrev(String abbrev, long serial) {
        DataObject entity = null;
        switch (abbrev) {
            case "e":
                entity = new Event(serial);
                break;
            case "et":
                entity = new EventType(serial);
                break;
            case "v":
                entity = new Venue(serial);
                break;
            case "ad":
                entity = new AdBanner(serial);
                break;
            case "a":
                entity = new Attendee(serial);
                break;
            default:
                AppLog.debug("DataObject","Object type unknown: " + abbrev);
        }

        return entity;
    }

    /**
     * Uses the same slash stripping as createByPath, but only singular paths (plus "messages" and
     * "index") resolve; category paths and unknown paths keep -1. Each branch hands the raw input
     * to a different subclass lookup, some keyed by original id and some by name.
     */
    public static long findSerialByPath(String path, String input) {
        final String table = path.replace("/", "");
        long serial = -1;
        switch (table) {
            case "messages":
            case "attendee":
                serial = Attendee.getSerialByOriginal(input);
                break;
            case "index":
            case "event_type":
                serial = EventType.findSerialByName(input);
                break;
            case "event":
                serial = Event.getSerialByName(input);
                break;
            case "venue":
                serial = Venue.lookupSerial(input);
                break;
            case "meeting":
                serial = Meeting.findIdByOriginalId(input);
                break;
        }
        return serial;
    }

    /**
     * Only the four entity types map to a table; a null argument or any other type returns -1
     * without a query. The SELECT text is passed as the key of getLongPref, so the value comes
     * from the wrapper's getDoubleValue truncated to long, and -1 is returned when that yields
     * null.
     */
    public static long findSerialByOriginal(String type, String originalSerial) {
        long serial = -1;
        String table = null;
        if( type != null && originalSerial != null ) {
            switch( type ) {
                case "event":
                    table = "event";
                    break;
                case "venue":
                    table = "venue";
                    break;
                case "attendee":
                    table = "attendee";
                    break;
                case "event_type":
                    table = "event_type";
                    break;
            }
            if( table != null ) {
                // quotes are doubled so the value stays inside the SQL string literal
                serial = getLongPref("SELECT serial FROM "+table+" WHERE original_serial = '"+originalSerial.replace("'", "''")+"'",-1);
            }
        }

        return serial;
    }

    /**
     * Returns true when no wrapper is available or when the count is zero or less; the 0 passed as
     * getInteger's default also reads as empty.
     */
    public static boolean isTableEmpty( String table ) {
        final SqliteDB db = DatabaseAccess.getDatabaseWrapper();
        return db == null || db.getInteger(table, "count(*)", null, null, null, null, null, 0) <= 0;
    }

    /**
     * Folds the names left to right into nested COALESCE expressions. Example ("a","b","c"): after
     * "b" the text is COALESCE( CASE a WHEN '' THEN null ELSE a END, b ), and "c" wraps that whole
     * expression the same way. A single name is returned unchanged and no names give "".
     */
    private static String coalesceAll( String... strings ) {
        String ret = "";

        if( strings.length == 1 ) {
            ret = strings[0];
        } else if( strings.length > 1 ) {
            for( String colname : strings ) {
                // The first non-empty name seeds the expression; an empty name while the result is
                // still empty just replaces it.
                if( ret.equals("") ) {
                    ret = colname;
                } else {
                    // empty strings are treated like nulls so the next column is used
                    ret = "COALESCE( CASE "+ ret + " WHEN '' THEN null ELSE "+ ret +" END, " + colname + " )";
                }
            }
        }

        return ret;
    }

    @Deprecated
    public static String getStringPrefWithDefault(String key, String defaultVal) {
        // A stored empty string yields "" here, not defaultVal; only a missing value falls back to
        // defaultVal.
        return getStringPref(key, defaultVal, "");
    }

    /**
     * A missing wrapper or a null stored value both give defaultVal.
     */
    static Double getDoublePref(String key, Double defaultVal) {
        SqliteDB db = DatabaseAccess.getDatabaseWrapper();
        final Double val = db != null ? db.getDoubleValue(key) : null;
        return val != null ? val : defaultVal;
    }

    /**
     * intValue() truncates toward zero, so a stored 2.9 yields 2 and -2.9 yields -2.
     */
    public static int getIntPref(String key, int defaultVal) {
        SqliteDB db = DatabaseAccess.getDatabaseWrapper();
        final Double val = db != null ? db.getDoubleValue(key) : null;
        return val != null ? val.intValue() : defaultVal;
    }

    /**
     * Same lookup as getIntPref, with longValue() truncating toward zero.
     */
    public static long getLongPref(String key, long defaultVal) {
        SqliteDB db = DatabaseAccess.getDatabaseWrapper();
        final Double val = db != null ? db.getDoubleValue(key) : null;
        return val != null ? val.longValue() : defaultVal;
    }

    @Deprecated
    public static String getStringPref(String key, String defaultValue, String defaultIfEmpty) {
        SqliteDB db = DatabaseAccess.getDatabaseWrapper();
        String val = db != null ? db.getString(key) : null;
        if (val != null) {
            val = val.equals("") ? defaultIfEmpty : val;
        } else {
            val = defaultValue;
        }
        return val;
    }

    /**
     * Each discover_links row is left-joined to all four tables, but the type condition in every
     * ON clause lets at most one join match, so the coalesced columns from columnExpression take
     * values from that one alias. Column order is type, serial, name, picture_url, video_link,
     * size, background_url, plus left_image_url only when the event table has that column, so the
     * column count depends on the schema. An empty groupId selects every group; ties in sort_order
     * are shuffled and at most 250 rows come back.
     */
    public static Cursor queryDiscoverLinks( SqliteDB db, String groupId ) throws SQLException {

        StringBuilder query = new StringBuilder();
        query.append("SELECT ");
        query.append("dl.type,");
        query.append(columnExpression("serial"));
        query.append(",");
        query.append(columnExpression("name"));
        query.append(",");
        query.append(columnExpression("picture_url"));
        query.append(",");
        query.append(columnExpression("video_link"));
        query.append(",");
        query.append("dl.size,dl.background_url");
        if( SqliteDB.fieldExistsOn(db,"event","left_image_url")) {
            query.append(",");
            query.append(columnExpression("left_image_url"));
        }
        query.append(" FROM discover_links dl");
        query.append(" LEFT JOIN event e ON type='e' AND e.serial=dl.serial_ref");
        query.append(" LEFT JOIN event_type et ON type='et' AND et.serial=dl.serial_ref");
        query.append(" LEFT JOIN venue v ON type='v' AND v.serial=dl.serial_ref");
        query.append(" LEFT JOIN advertising_banners ad ON type='ad' AND ad.serial=dl.serial_ref");
        if( !TextUtils.isEmpty(groupId)) {
            query.append(" WHERE dl.group_id=");
            query.append(groupId);
        }
        query.append(" ORDER BY dl.sort_order, RANDOM() LIMIT 250");

        return db.rawQueryArgs(query.toString(), null);
    }

    /**
     * Combines one subquery per source table with UNION, which also drops identical rows; the nine
     * columns line up by position with the queryDiscoverLinks layout. Lower discover_sort_order
     * comes first and ties are shuffled. An SQLException is logged and null is returned, so
     * callers must handle a null cursor.
     */
    public static Cursor queryDiscoverObjects(SqliteDB db){
        final Cursor cursor;
        try{
            cursor = db.rawQueryArgs("SELECT * FROM ("
                    + buildObjectsQuery("event", "e")
                    + " UNION "
                    + buildObjectsQuery("event_type", "et")
                    + " UNION "
                    + buildObjectsQuery("advertising_banners", null)
                    + ")"
                    + " ORDER BY discover_sort_order, RANDOM()"
                    + " LIMIT 250", null);
        } catch (SQLException ex){
            AppLog.debugWithError("DataObject","EventObj.discoverObjects(topfilter_serial, db)",ex);
            return null;
        }
        return cursor;
    }

    /**
     * Returns the text of a correlated scalar subquery: the lowest-sort_order data_extensions row
     * for this key and table code, preferring value over link. serialRefColumn names a column of
     * the outer query, so the text only works nested where that alias exists;
     * ("videos","e.serial","e") matches extensions of the event aliased e.
     */
    public static String dataExtensionSubquery(String column, String serialRefColumn, String etype) {
        return "SELECT IFNULL(de.value,de.link) FROM data_extensions de"
                +" WHERE de.serial_ref = "+serialRefColumn
                +" AND de.table_name = '"+etype+"'"
                +" AND de.key = '"+column+"' ORDER BY de.sort_order LIMIT 1";
    }

    /**
     * Builds one branch of the discover UNION. Every branch yields exactly nine columns in the
     * same order (type code, serial, title, picture, video, size, NULL, left image, sort order),
     * which the UNION requires. The type code is also the table_name used for the video lookup in
     * data_extensions.
     */
    private static String buildObjectsQuery(final String etype, final String type) {
        final StringBuilder query = new StringBuilder();
        query.append("SELECT DISTINCT ");

        final List<String> cols = new ArrayList<>(9);

        // The code is emitted as a quoted SQL literal, so every row of this branch carries the
        // same type value.
        cols.add("'"+type+"'");
        cols.add("t.serial");
        if( etype.equals("advertising_banners") ){
            cols.add("t.text");
            cols.add("t.picture_url");
            // A NULL placeholder for the video link keeps the banner subquery's column count equal
            // to the event and event_type subqueries.
            cols.add("NULL");
        } else {
            cols.add("t.name");
            cols.add("t.picture_big_url");

            cols.add("(" + dataExtensionSubquery("videos", "t.serial", type) + ") AS video_link");

        }
        cols.add("t.discover_size");
        // This NULL fills the slot where queryDiscoverLinks returns dl.background_url, keeping
        // both cursors in the same column layout.
        cols.add("NULL");
        // Only events can supply left_image_url, and only when the column exists; other cases emit
        // NULL so the column count stays the same.
        if( etype.equals("event") && SqliteDB.fieldExistsOn(DatabaseAccess.getDatabaseWrapper(), etype, "left_image_url") ) {
            cols.add("t.left_image_url");
        } else{
            cols.add("NULL");
        }
        cols.add("ifnull(t.discover_sort_order,999999) AS discover_sort_order"); //make obs with null sort order to go to the end (random)

        query.append(TextUtils.join(",", cols));
        query.append(" FROM ");
        query.append(etype);
        query.append(" AS t");
        if( !etype.equals("advertising_banners") ) {
            query.append(" LEFT JOIN top_filter ON t.top_filter_ref = top_filter.serial");
        }
        // A negative discover_size hides a row; non-banner rows also need a non-empty big picture
        // to be listed.
        query.append(" WHERE t.discover_size >= 0");
        if( !etype.equals("advertising_banners") ) {
            query.append(" AND t.picture_big_url IS NOT NULL AND t.picture_big_url <> ''");
        }
        return query.toString();
    }

    /**
     * Builds a select-list expression aliased to col over the ad, e, et and v aliases joined in
     * queryDiscoverLinks. name and picture_url go through coalesceAll, so empty strings fall
     * through to the next alias, while the default branch uses plain COALESCE, where an empty
     * string wins. Example: "size" gives "COALESCE(ad.size, e.size, et.size, v.size) size".
     * Pictures prefer the banner picture, then each table's big picture before its small one.
     */
    public static String columnExpression(String col) {
        String expr = null;
        switch( col ) {
            case "name":
                expr = coalesceAll("ad.text","e.name", "et.name", "v.name")+" name";
                break;
            case "picture_url":
                expr = coalesceAll("ad.picture_url", "e.picture_big_url", "e.picture_url", "et.picture_big_url", "et.picture_url", "v.picture_big_url", "v.picture_url")+" picture_url";
                break;
            case "left_image_url":
                expr = "e.left_image_url left_image_url";
                break;
            case "video_link":
                expr = "COALESCE((" + dataExtensionSubquery("videos", "e.serial", "e") + ")," +
                                "(" + dataExtensionSubquery("videos", "et.serial", "et") + ")," +
                                "(" + dataExtensionSubquery("videos", "v.serial", "v") + ")) AS video_link";
                break;
            default:
                expr = "COALESCE(ad."+col+", e."+col+", et."+col+", v."+col+") "+col;
                break;
        }
        return expr;
    }

    /**
     * Reads the blob in column key of this object's row and decodes it; any Throwable from
     * decoding, including out-of-memory errors, is logged and gives null, as do a missing wrapper
     * or a missing blob.
     */
    public Bitmap getImage2(String key) {
        final SqliteDB db = getDatabase();
        if ( db != null ) {
            byte[] data = db.getBlob(getTableName(), key, "serial = ?", new String[]{String.valueOf(serial)}, null, null, null);
            if( data != null ) {
                try {
                    return BitmapFactory.decodeByteArray(data, 0, data.length);
                } catch( Throwable th ) {
                    AppLog.errorWithThrowable("DataObject","getImage("+key+")",th);
                }
            }
        }
        return null;
    }

    /**
     * Reads column key of this object's row; def is returned without a query when there is no
     * wrapper and is also handed to getInteger as its fallback.
     */
    public Integer getIntExtension(String key, Integer def) {
        final SqliteDB db = getDatabase();
        if( db != null ) {
            String wherePart = "serial = ?";
            String[] whereParts = new String[]{String.valueOf(serial)};
            return db.getInteger(getTableName(), key, wherePart, whereParts, null, null, null, def);
        }
        return def;
    }

    /**
     * Same row and column lookup as getIntExtension, read as a long.
     */
    public long getLongExtension(String key, long def) {
        final SqliteDB db = getDatabase();
        if( db != null ) {
            String wherePart = "serial = ?";
            String[] whereParts = new String[]{String.valueOf(serial)};
            return db.getLong(getTableName(), key, wherePart, whereParts, null, null, null, def);
        }
        return def;
    }

    /**
     * Starts from GENERIC and picks a placeholder by type name. For event types the details
     * display type is tested for "et_speak" before "et_exhib", so a value containing both yields
     * SPEAKER, and one containing neither stays INDEX.
     */
    public ViewUtil.PlaceholderType getEnumType() {
        ViewUtil.PlaceholderType enumType = ViewUtil.PlaceholderType.GENERIC;
        if( TextUtils.equals(getTypeName(),"event") ) {
            enumType = ViewUtil.PlaceholderType.EVENT;
        }
        else if( TextUtils.equals(getTypeName(),"event_type") ) {

            final String displayType = getDetailsDisplayType();
            enumType = ViewUtil.PlaceholderType.INDEX;
            if( displayType.contains("et_speak") ) {
                enumType = ViewUtil.PlaceholderType.SPEAKER;
            } else if( displayType.contains("et_exhib") ) {
                enumType = ViewUtil.PlaceholderType.EXHIBITOR;
            }

        } else if( TextUtils.equals(getTypeName(), "venue") ) {
            enumType = ViewUtil.PlaceholderType.VENUE;
        }
        return enumType;
    }

    /**
     * Table that every per-row read in this class queries with "serial = ?".
     */
    public abstract String getTableName();

    public long getSerialId() { return serial; }

    /**
     * Base value; subclass overrides feed isType, getEnumType, hashCode and the type branches of
     * the query builders.
     */
    public String getTypeName() { return "DataObject"; }

    /** The entity's core name (its table, e.g. "venue"), as links and object types name it. */
    public String getEntityName() { return getTableName(); }

    /**
     * Per-instance access to the wrapper; the static helpers call DatabaseAccess directly instead.
     */
    protected SqliteDB getDatabase() {
        return DatabaseAccess.getDatabaseWrapper();
    }

    /**
     * Returns null when the column value is null or there is no wrapper.
     */
    public String getString3(String key) { return getStringOrDefault(key,null); }

    public String getStringOrDefault(String key, String def) {
        return getStringFrom(key, def, getTableName(), serial);
    }

    /**
     * Reads column key of any table's row with the given serial; def is used both as the wrapper's
     * fallback and when no wrapper exists.
     */
    public String getStringFrom(String key, String def, String table, long serialId) {
        final SqliteDB db = getDatabase();
        String ret = null;
        if( db != null ) {
            ret = db.getStringOr(table,key,"serial = ?",new String[]{String.valueOf(serialId)},null,null,null,def);
        }
        return ret != null ? ret : def;
    }

    /**
     * name(), getPrimaryText(), getSecondaryText() and isEnabled2() read their fields straight
     * after ensureLoaded(), so those fields are what this is expected to fill.
     */
    protected abstract void load();

    /**
     * The flag is set before load() runs, so a nested ensureLoaded() during load() does not call
     * it again.
     */
    protected void ensureLoaded() { if (!loaded) { loaded = true; load(); }}
    /**
     * Earlier values stay in the fields until the next accessor reloads them.
     */
    public void reset() { loaded = false; }

    public boolean isEnabled2() {
        ensureLoaded();
        return enabled;
    }

    // Hooks
    public void onStart(Context activity) { }
    /**
     * Empty lifecycle hooks that subclasses may override.
     */
    public void onStop(Context activity) { }

    /**
     * Exact, case-sensitive comparison with getTypeName().
     */
    public boolean isType( String type ) { return getTypeName().equals(type); }

    public long getSerial() {
        return serial;
    }

    /**
     * Wraps this object in a Nav and posts a TabsAction on the EventBus; the loading itself is
     * done by whoever handles that action.
     */
    public void submitLoad() {
        final Nav nav = new Nav(this);
        EventBus.post(new TabsAction(nav));
    }
    public int getExtraCount() { return 0; }

    /**
     * The cached value is reused once it is non-empty; a null or empty column value means the next
     * call queries again.
     */
    public String getOriginalSerial() {
        if( TextUtils.isEmpty(originalSerial)) {
            originalSerial = getString3("original_serial");
        }
        return originalSerial;
    }

    /**
     * This code is written to data_extensions.table_name by buildDataExtensionRequest, is stripped
     * as a prefix in parseMatch, and is the default details display type.
     */
    public String getExtensionTableName() {
        return "do"; // a basic 2-letter abbreviation
    }

    public String getDescription() {
        return "";
    }

    /**
     * Returns "" when the subtitle column is null.
     */
    public String getSubtitle() {
        return getStringOrDefault("subtitle", "");
    }

    /**
     * Selects the objects linked above this one (parents), not category rows. Every branch binds
     * its single ? to this serial. For events, enabling category colours joins each parent to a
     * category with a non-empty background colour, and the WHERE test drops parents without one.
     * For venues the result is this venue's parent_ref as _id, and only when it is positive.
     */
    public SqlCursorLoader getCategoryLoader(Context activity) {
        SqlQuery query = new SqlQuery();
        // Select all the parents
        query.append2("SELECT DISTINCT ");

        if( getTypeName().equals("event") ) {
            query.append2(Event.getEventColumns().joinNames());
            query.append2(" FROM event");
            query.append2(" JOIN event_event_links ON event_event_links.event_parent = event.serial");
            query.append2(" LEFT JOIN venue ON event.venue = venue.serial");
            query.append2(" LEFT JOIN venue AS main_parent ON venue.venue_main_ref = main_parent.serial");

            boolean isCatColor = AppConfig.isCategoryColorInScheduleEnabled();
            if( isCatColor ) {
                if( AppConfig.isCategoryColorLeftJoinAllowed() ) {
                    query.append2(" LEFT");
                }
                query.append2(" JOIN event_event_category_links AS main_event_event_category_links ON main_event_event_category_links.event = event.serial");

                if( AppConfig.isCategoryColorLeftJoinAllowed() ) {
                    query.append2(" LEFT");
                }
                query.append2(" JOIN event_category AS main_event_category ON main_event_category.serial = main_event_event_category_links.event_category AND main_event_category.background_color<>''");
            }

            query.append2(" WHERE event_event_links.event_child = ?");
            if( isCatColor ) {
                query.append2(" AND main_event_category.background_color IS NOT NULL");
            }

            query.append2(" GROUP BY event.serial");

        } else if( getTypeName().equals("event_type") ) {
            query.append2(EventType.getProjection().joinNames());
            query.append2(" FROM event_type");
            query.append2(" JOIN event_type_event_type_links ON event_type_event_type_links.event_type_parent = event_type.serial");
            query.append2(" LEFT JOIN event_type_event_type_category_links ON event_type.serial=event_type_event_type_category_links.event_type");
            query.append2(" LEFT JOIN event_type_category ON event_type_category.serial=event_type_event_type_category_links.event_type_category");
            query.append2(" WHERE event_type_event_type_links.event_type_child = ?");
            query.append2(" GROUP BY event_type.serial");
            query.append2(" ORDER BY event_type_category.sort_order, event_type_event_type_category_links.group_name, event_type_category.name, event_type.sort_order, event_type.name_index COLLATE NOCASE, event_type.name COLLATE NOCASE");
        } else if( getTypeName().equals("venue")) {
            query.append2("venue.parent_ref _id");
            query.append2(" FROM venue");
            query.append2(" WHERE venue.serial = ?");
            query.append2(" AND venue.parent_ref > 0");
        }

        query.addArg(Long.toString(this.getSerial()));

        return new SqlCursorLoader(activity, query);
    }

    /**
     * A "|" in match splits off a fallback that is used only if the whole resulting template is
     * empty. The object's own extension-code prefix ("code.") is removed; a remaining
     * "table.column" goes to parseColumnMatch, where "index" means event_type, and a match with
     * two or more dots leaves the template unchanged. A plain name is resolved, in order, as one
     * of this table's columns, as "name", as "start_time_display" for events, or else as a data
     * extension key.
     */
    protected String parseMatch(Context context, String template, Map<String, String> dataObjectFilters, String key, String match, boolean surroundWithBraces) {
        String replacementValue = "";
        String result;
        final String[] checkForDefaultParts = match.split("\\|");

        match = checkForDefaultParts[0];

        boolean startsWithTableName = match.startsWith(getExtensionTableName() + ".");
        match = startsWithTableName ? match.replace( getExtensionTableName() + ".", "") : match;

        if( match.indexOf(".") != -1 ) {
            String[] split = match.split("\\.");
            if (split.length == 2) {
                String jsSearchString = match;
                String table = split[0];
                String column = split[1];

                if( table.equals("index") ) {
                    table = "event_type";
                }
                result = parseColumnMatch(template, dataObjectFilters, key, jsSearchString, table, column , surroundWithBraces);
            } else {
                result = template;
            }
        } else {
            // A column that exists but holds null is replaced by "", so the placeholder is removed
            // instead of kept.
            if (SqliteDB.fieldExistsOn(getDatabase(), getTableName(), match)) {

                replacementValue = getString3(match);
                replacementValue = replacementValue != null ? replacementValue : "";

                if( dataObjectFilters != null ) {
                    String dataObjectConstraint = dataObjectFilters.get(match);

                    if (!TextUtils.isEmpty(dataObjectConstraint)) {
                        // The filter is treated as a regular expression, and every match of it is
                        // removed from the value.
                        replacementValue = replacementValue.replaceAll(dataObjectConstraint, "");
                    }
                }
            } else if( match.equals("name")) {
                // "name" lands here only when the table has no such column; a null name falls back
                // to the opted-out attendee name.
                replacementValue = this.name();
                if( replacementValue == null ) {
                    replacementValue = SemanticStrings.getOptedOutAttendeeName();
                }
            } else if( "start_time_display".equals( match ) ) {
                if( this instanceof Event ) {
                    replacementValue = ((Event)this).getFormattedDates();
                }
            } else {
                // A missing extension returns null, which leaves the template untouched below.
                replacementValue = getDataExtension(match);
            }

            if (replacementValue != null) {
                if (surroundWithBraces) {
                    // With encoded placeholders the template is URL text, so the value is
                    // URL-encoded before insertion.
                    try {
                        replacementValue = URLEncoder.encode(replacementValue, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        AppLog.debugWithError("DataObject","parseMatch", e);
                    }
                }
                // String.replace swaps every occurrence of the placeholder, not only the one the
                // matcher found.
                result = template.replace(key, replacementValue);
            } else {
                result = template;
            }
        }

        // Example: template "{:x|none:}" with x an existing but empty column makes the result "",
        // so "none" is returned.
        if( TextUtils.isEmpty(result) && checkForDefaultParts.length >= 2)
        {
            result = checkForDefaultParts[1];
        }

        return result;
    }

    /**
     * Only a table that matches this object's own type resolves; other tables, and empty or
     * missing values, leave the placeholder in place. The filter map is looked up by the full
     * "table.column" text, not by the column alone.
     */
    protected String parseColumnMatch(String template, Map<String, String> dataObjectFilters, String key, String jsSearchString, String table, String column, boolean surroundWithBraces) {
        String replacementValue = null;

        // only columns of this object's own table can be resolved
        boolean isOwnTable = "event".equals(table) && isType("event")
                || "venue".equals(table) && isType("venue")
                || "event_type".equals(table) && isType("event_type");

        if (isOwnTable)
        {
            replacementValue = getString3(column);

            if( AppUtil.hasText(replacementValue)) {
                if (AppUtil.hasEntries(dataObjectFilters)) {
                    String dataObjectConstraint = dataObjectFilters.get(jsSearchString);

                    if (AppUtil.hasText(dataObjectConstraint)) {
                        replacementValue = replacementValue.replaceAll(dataObjectConstraint, "");
                    }
                }

                if (surroundWithBraces) {
                    try {
                        replacementValue = URLEncoder.encode(replacementValue, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        AppLog.verbose("DataObject", "parseMatch: UnsupportedEncodingException when encoding column value.");
                    }
                }
                template = template.replace(key, replacementValue);
            }
        }

        return template;
    }

    /**
     * Falls back to the extension code when the column is null or there is no wrapper.
     */
    public String getDetailsDisplayType() {
        final String defaultValue;
        defaultValue = getExtensionTableName();

        return getStringOrDefault("details_display_type", defaultValue);
    }
    public boolean isPinned() { return false; }

    /**
     * Two objects are equal only when they have the same runtime class and the same serial; loaded
     * fields are not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DataObject that = (DataObject) o;

        return serial == that.serial;
    }

    /**
     * The serial is narrowed to int and mixed with the type name hash; equal objects share the
     * same class and serial, so they hash alike whenever getTypeName() depends only on the class.
     */
    @Override
    public int hashCode() {
        int result = (int) serial;
        result = 31 * result + (getTypeName() != null ? getTypeName().hashCode() : 0);
        return result;
    }

    /**
     * Any type other than event and event_type uses the venue category tables. The links alias
     * keeps only categories this object belongs to, while all_links counts every member of each
     * category into num. ?1 is bound once to this serial, and the show_on_detail filter is added
     * only when that column exists.
     */
    public SqlCursorLoader getCategoryCursor(Context activity) {
        String EXTRA_CONSTRAINT = "";
        String table;
        String linkTable;
        String linkNameNested;
        String linkNameParentId;

        SqlQuery query = new SqlQuery();

        if (getTypeName().equals("event")) {
            table = "event_category";
            linkTable  = "event_event_category_links";
            linkNameNested = "event_category";
            linkNameParentId = "event";
            if(SqliteDB.fieldExists("event_category","show_on_detail")) {
                EXTRA_CONSTRAINT = " AND cat.show_on_detail = 1";
            }
        } else if (getTypeName().equals("event_type")) {
            table = "event_type_category";
            linkTable  = "event_type_event_type_category_links";
            linkNameNested = "event_type_category";
            linkNameParentId = "event_type";
        } else {
            table = "venue_category";
            linkTable  = "venue_venue_category_links";
            linkNameNested = "venue_category";
            linkNameParentId = "venue";
        }

        query.append2("SELECT DISTINCT cat.serial AS _id, count(all_links." + linkNameParentId + ") as num, cat.name, cat.picture_url FROM "
                + linkTable + " links JOIN " + table + " cat ON links." + linkNameNested + " = cat.serial LEFT JOIN " + linkTable
                + " all_links ON all_links." + linkNameNested + " = cat.serial WHERE links." + linkNameParentId + " = ?1" + EXTRA_CONSTRAINT
                + " GROUP BY cat.serial  ORDER BY cat.sort_order ASC, cat.name COLLATE NOCASE ASC");

        query.addArg(Long.toString(this.getSerial()));

        return new SqlCursorLoader(activity, query, DatabaseAccess.getDatabaseWrapper().getDatabase() );
    }

    /**
     * Uses the same table choice as getCategoryCursor and returns one comma-separated string of
     * category names; "" comes back when there is no wrapper.
     */
    public String getCategoryNames() {
        String table;
        String linkTable;
        String linkNameNested;
        String linkNameParentId;

        SqlQuery query = new SqlQuery();

        if (getTypeName().equals("event")) {
            table = "event_category";
            linkTable  = "event_event_category_links";
            linkNameNested = "event_category";
            linkNameParentId = "event";
        } else if (getTypeName().equals("event_type")) {
            table = "event_type_category";
            linkTable  = "event_type_event_type_category_links";
            linkNameNested = "event_type_category";
            linkNameParentId = "event_type";
        } else {
            table = "venue_category";
            linkTable  = "venue_venue_category_links";
            linkNameNested = "venue_category";
            linkNameParentId = "venue";
        }

        query.append2("SELECT group_concat(cat.name, ', ') FROM " + linkTable + " links JOIN " + table + " cat ON links." + linkNameNested
                + " = cat.serial WHERE links." + linkNameParentId + " = ?1 GROUP BY links." + linkNameParentId
                + " ORDER BY cat.sort_order ASC, cat.name COLLATE NOCASE ASC");

        query.addArg(Long.toString(this.getSerial()));

        final SqliteDB db = getDatabase();
        return db != null ? db.getStringFor(query) : "";
    }

    /** The serials of the sessions (events) this item stands for, comma-separated: an event type's linked events. */
    public String getSessionIds() {
        // Non-event-type objects stand for themselves, so their own serial is returned as a single
        // id.
        if (!getTypeName().equals("event_type")) {
            return Long.toString(getSerial());
        }
        SqlQuery query = new SqlQuery();
        query.append2("SELECT group_concat(event, ',') FROM event_event_type_links WHERE event_type = ?1");
        query.addArg(Long.toString(this.getSerial()));
        final SqliteDB db = getDatabase();
        String ids = db != null ? db.getStringFor(query) : null;
        // group_concat gives NULL when no events are linked, and that case, like a missing
        // wrapper, becomes "".
        return ids != null ? ids : "";
    }

    /**
     * For events the related-events text is placed inside IN ( ... ) as-is and results are ordered
     * by start time. For venues the link table must exist, and the related venue ids are returned
     * as _id. Any other case, an empty related list or a missing wrapper gives null instead of a
     * loader.
     */
    public SqlCursorLoader getRelatedCursor(Context activity) {
        String query = null;
        String[] args = null;
        if (getTypeName().equals("event") ) {
            // select the related events
            String relatedEvents = ((Event) this).getRelatedEventsJson();
            if( !TextUtils.isEmpty(relatedEvents) ) {
                query = "SELECT " + Event.getEventColumns().joinNames()
                        + " FROM event LEFT JOIN venue ON event.venue = venue.serial LEFT JOIN venue AS main_parent ON venue.venue_main_ref = main_parent.serial WHERE event.serial IN ("
                        + relatedEvents + ")  ORDER BY event.time_start";
            }
        } else if (getTypeName().equals("venue") && SqliteDB.tableExists(getDatabase(), "venue_related_venue_links")) {
            args = new String[]{Long.toString(this.getSerial())};
            query = "select related_venue as _id from venue_related_venue_links where venue = ?1";
        }

        final SqliteDB db = getDatabase();
        if( db != null && query != null ) {
            return new SqlCursorLoader(activity, db.getDatabase(), query, args);
        }

        return null;
    }

    /**
     * Triggers load() on first use.
     */
    public String getPrimaryText() {
        ensureLoaded();
        return primaryText;
    }

    public String getSecondaryText() {
        ensureLoaded();
        return secondaryText;
    }

    /**
     * Base objects report no options whatever the parent count.
     */
    public int getOptionCount(Context activity, int parentCount) {
        return 0;
    }

    public int getCount3() {
        // The count comes from DbQueries for this type name and serial, using the app controller.
        return DbQueries.countByType(Controller.getInstance(), this.getTypeName(), getSerial());
    }

    public String name() {
        ensureLoaded();
        return name;
    }

    /**
     * Reads column 1 of the first row, which is value in buildDataExtensionRequest's column list
     * since column 0 is the sort_order id. Null comes back when there is no wrapper, no row, or an
     * exception (logged); the cursor is closed in every case.
     */
    public String getDataExtension(String value) {
        String retValue = null;
        final SqlQuery query = buildDataExtensionRequest(value);
        Cursor dataExtension = null;
        try {
            final SqliteDB db = getDatabase();
            if( db != null ) {
                dataExtension = db.rawQueryFrom(query);
            }

            if( dataExtension != null ) {
                if( dataExtension.moveToFirst() ) {
                    retValue = dataExtension.getString(1);
                }
            }
        } catch (Exception e) {
            AppLog.error("DataObject", "getDataExtensionByKey: " + e.getMessage());
        }finally {
            CursorUtil.closeQuietly(dataExtension);
        }
        return retValue;
    }

    /**
     * A missing wrapper or a missing raw database gives an empty loader rather than null;
     * otherwise the loader covers every matching row ordered by sort_order.
     */
    public SqlCursorLoader getDataExtensionCursor(String value) {
        final Context context = Controller.getAppContext();
        final SqliteDB db = getDatabase();
        if( db == null ){
            return SqlCursorLoader.createEmpty(context);
        }
        final SQLiteDatabase sqliteDB = db.getDatabase();
        if( sqliteDB == null ) {
            return SqlCursorLoader.createEmpty(context);
        }
        SqlQuery query = buildDataExtensionRequest(value);
        return new SqlCursorLoader(context, query, sqliteDB );
    }

    /**
     * Arguments are added in the order of the three ? marks: key, extension code, then serial.
     * sort_order is aliased to _id to serve as the cursor's id column.
     */
    protected SqlQuery buildDataExtensionRequest(String value) {
        SqlQuery query = new SqlQuery();
        query.append2("SELECT sort_order as _id, value, title, subtitle, link, picture_url, table_name, serial_ref, serial FROM data_extensions WHERE key = ? AND table_name = ? AND serial_ref = ? ORDER BY sort_order");

        query.addArg(value);
        query.addArg(getExtensionTableName());
        query.addArg(Long.toString(this.getSerial()));

        return query;
    }

    /**
     * Plain templates use {:key:}, which may carry a ".column" or "|fallback" part; URL templates
     * use the percent-encoded form %7B%3Akey%3A%7D, which accepts a dot but no fallback. The
     * matcher scans the original string while template is rewritten, so text inserted by
     * parseMatch is never scanned again. "uid" is read as the serial column.
     */
    public String parseTemplate(Context activity, String template, Map<String, String> additionalStringFilters, boolean surroundWithBraces) {
        if (template == null) {
            return null;
        }

        Matcher matcher = Pattern.compile(surroundWithBraces ? "%7B%3A(\\w+\\.?\\w*)%3A%7D" : "\\{:(\\w+[\\.\\|]?\\w*)+:\\}").matcher(template);

        while (matcher.find()) {
            String key = matcher.group();

            String match = key.replace(surroundWithBraces ? "%7B%3A" : "{:", "");
            match = match.replace(surroundWithBraces ? "%3A%7D" : ":}", "");
            if( match.equals("uid") ) {
                match = "serial";
            }
            template = parseMatch(activity, template, additionalStringFilters, key, match, surroundWithBraces);
        }
        return template;
    }

    /**
     * Same three-way fallback as getStringPref, but through the getDatabase() hook.
     */
    public String getStringPreference(String key, String defaultValue, String defaultIfEmpty) {
        final SqliteDB db = getDatabase();
        String val = db != null ? db.getString(key) : null;
        if (val != null) {
            val = val.equals("") ? defaultIfEmpty : val;
        } else {
            val = defaultValue;
        }
        return val;
    }

    public String getPreference(String key, String defaultValue) {
        return getStringPreference(key, defaultValue, "");
    }

    /**
     * Reads this row's serial column with -1 as fallback, so the result is false when getLong
     * falls back to -1 or the stored serial itself is -1.
     */
    public boolean hasSerial() {
        return getLongExtension("serial", -1) != -1;
    }

    public String getSerialString() {
        return String.valueOf(serial);
    }

    /**
     * Runs one query with arguments from getArgs and passes the first row to fillFromCursor;
     * subclasses provide the SQL and the column mapping.
     */
    abstract static protected class EntityCursorReader extends QueryHolder{

        protected EntityCursorReader(String query){
            super(query);
        }

        protected SQLiteDatabase getDb(){
            final SqliteDB db = DatabaseAccess.getDatabaseWrapper();
            return db != null ? db.getDatabase() : null;
        }

        /**
         * Label used when hydrate logs a failure.
         */
        protected String describe(DataObject safe){
            return "hydrate( " + safe.getSerial() + " )";
        }

        /**
         * Binds only the serial; queries with other placeholders need an override.
         */
        protected String[] getArgs(DataObject safe){
            return new String[]{Long.toString(safe.getSerial())};
        }

        protected abstract void fillFromCursor(DataObject safe, Cursor data) throws SQLException;

        /**
         * Returns without any effect when there is no database or no row; any Throwable is logged,
         * and the cursor is closed by try-with-resources.
         */
        public void hydrate(DataObject safe){
            final SQLiteDatabase db = getDb();
            if( db == null ) return;
            try(Cursor cursor = db.rawQuery(query, getArgs(safe))) {
                if( cursor != null && cursor.moveToFirst() ) {
                    fillFromCursor(safe, cursor);
                }
            }catch (Throwable th) {
                AppLog.errorWithThrowable("DataObject", describe(safe), th);
            }
        }
    }

    /**
     * Holds the SQL text given at construction; it cannot be replaced afterwards.
     */
    static class QueryHolder {
        protected final String query;

        QueryHolder(String query){
            this.query = query;
        }

    }

    /** The picture the details header blurs behind it; attendees have one, other objects none. */
    public String getPictureUrl() {
        return null;
    }

    /**
     * Same as getPictureUrl() unless a subclass overrides it.
     */
    public String getBigPictureUrl() {
        return getPictureUrl();
    }
}
