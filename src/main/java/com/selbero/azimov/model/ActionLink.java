/*
 * Models one row of action_links and builds the SQL that lists such rows for a page, a parent or a
 * section. Every query appends platformFilter, which keeps only known action types and rows
 * matching the current platform, tablet and orientation flags. The list queries select
 * getProjection, whose _id alias and optional access columns are exactly what the cursor
 * constructor reads back.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.EnumSet;
import java.util.Locale;

import net.sqlcipher.database.SQLiteException;

import app.util.AppLog;
import app.util.NameList;
import app.util.CursorUtil;
import app.util.SqlCursorLoader;
import app.util.SqlQuery;
import app.util.SqliteDB;

public class ActionLink {

    public String serial;
    public String title;
    public ActionType actionType;
    public String actionValue;
    public String pictureUrl;
    public String pictureSize;
    public String accessRestriction;
    public String accessEffect;

    /**
     * Reads the row the caller has positioned. Columns are read in order inside one try, so a
     * missing column or an action_type outside the enum leaves that field and all later ones null
     * once the error is logged. The access pair is read only when both columns are in the cursor.
     */
    public ActionLink(Cursor cursor) {
        try {
            this.serial = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
            this.title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
            this.pictureUrl = cursor.getString(cursor.getColumnIndexOrThrow("picture_url_android"));
            // Stored types are lowercase; Locale.ROOT keeps the upper-casing independent of the
            // device language, so 'rate_this_app' maps to RATE_THIS_APP.
            this.actionType = ActionType.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("action_type")).toUpperCase(Locale.ROOT));
            this.actionValue = cursor.getString(cursor.getColumnIndexOrThrow("action_value"));
            this.pictureSize = cursor.getString(cursor.getColumnIndexOrThrow("picture_size"));
        } catch (Exception e) {
            AppLog.verbose("ActionLink", "Error in ActionLink constructor");
        }
        if (cursor.getColumnIndex("access_restriction") != -1
                && cursor.getColumnIndex("access_effect") != -1) {
            this.accessRestriction = cursor.getString(cursor.getColumnIndexOrThrow("access_restriction"));
            this.accessEffect = cursor.getString(cursor.getColumnIndexOrThrow("access_effect"));
        }
    }

    /**
     * Returns the distinct action types on one navigation page. The filter text begins with AND,
     * so it must follow the WHERE condition added just before.
     */
    public static Cursor queryForPage(final String serial, final boolean isTablet, final boolean isLandscape) {
        String filter = platformFilter(allActionTypes(), isTablet, isLandscape);
        SqlQuery.Builder query = new SqlQuery.Builder();
        query.table("action_links");
        query.distinct(true);
        query.columns(new String[]{"action_type"});
        query.appendWithArgs("navigation_page_ref = ?", serial);
        query.appendRaw(filter);
        return DatabaseAccess.getDatabaseWrapper().rawQueryFrom(query.build());
    }

    /**
     * Builds the quoted IN list from every constant in declaration order, e.g.
     * 'rss','youtube',...,'htmltile'. A comma goes before each entry except the first.
     */
    private static String allActionTypes() {
        StringBuilder filter = new StringBuilder();
        for (ActionType type : EnumSet.allOf(ActionType.class)) {
            if (!filter.toString().equals("")) {
                filter.append(",");
            }
            filter.append("'").append(type.name().toLowerCase(Locale.ROOT)).append("'");
        }
        return filter.toString();
    }

    public static Cursor queryForParent(Context context, final String serial, final boolean isTablet, final boolean isLandscape) {
        String filter = platformFilter(allActionTypes(), isTablet, isLandscape);
        String sql = "SELECT " + getProjection().joinNames() +
                " FROM action_links" +
                " WHERE parent_ref = ?" +
                filter +
                " ORDER BY sort_order, serial";
        return DatabaseAccess.getDatabaseWrapper().rawQueryArgs(sql, new String[] { serial } );
    }

    public static SqlCursorLoader createLoader(Context context, String actionSectionsRef, String parentRef, String navigationPageRef, boolean isTablet, boolean isLandscape) {
        SqlQuery query = buildQuery(context, actionSectionsRef, parentRef, navigationPageRef, isTablet, isLandscape);
        return new SqlCursorLoader(context, query, DatabaseAccess.getDatabaseWrapper().getDatabase());
    }

    private static SqlQuery buildQuery(Context context, String actionSectionsRef, String parentRef, String navigationPageRef, boolean isTablet, boolean isLandscape) {
        SqlQuery query = new SqlQuery();
        query.append("SELECT ");
        query.append(getProjection().joinNames());
        query.append(" FROM action_links");
        // Each condition also accepts a NULL reference, so links with no section, parent or page
        // appear in every list; for the page, 0 counts like NULL. Each argument is added right
        // after its placeholder to keep the bind order.
        query.append(" WHERE (action_sections_ref IS NULL OR action_sections_ref = ?)");
        query.addArg(actionSectionsRef);
        query.append(" AND (parent_ref IS NULL OR parent_ref = ?)");
        query.addArg(parentRef);
        query.append(" AND (navigation_page_ref IS NULL OR navigation_page_ref = 0 OR navigation_page_ref = ?)");
        query.addArg(navigationPageRef);
        query.append(platformFilter(allActionTypes(), isTablet, isLandscape));
        query.append(" ORDER BY sort_order, serial");

        return query;
    }

    private static NameList getProjection() {
        NameList projection = new NameList(
                "serial as _id",
                "title",
                "picture_url_android",
                "action_type",
                "action_value",
                "picture_size");

        // Probes the live table for the access columns. getColumnIndexOrThrow throws rather than
        // returning -1 when a column is absent, so the generic catch is what keeps the six-column
        // default.
        Cursor cursor = null;
        try {
            SqliteDB db = DatabaseAccess.getDatabaseWrapper();
            if (db != null) {
                cursor = db.rawQuery("SELECT * FROM action_links");
                if (cursor != null) {
                    if (cursor.getColumnIndexOrThrow("access_restriction") != -1
                            && cursor.getColumnIndexOrThrow("access_effect") != -1) {
                        projection = new NameList(
                                "serial as _id",
                                "title",
                                "picture_url_android",
                                "action_type",
                                "action_value",
                                "picture_size",
                                "access_restriction",
                                "access_effect");
                    }
                }
            }
        } catch (SQLiteException sqle) {
            AppLog.verbose("ActionLink", "getProjection" + sqle.getMessage());
        } catch (Exception e) {
            AppLog.verbose("ActionLink", "Error in getProjection");
        } finally {
            CursorUtil.closeQuietly(cursor);
        }

        return projection;
    }

    public static Cursor querySections(String parentRef, String navigationPageRef, boolean isTablet, boolean isLandscape) {
        SqlQuery query = new SqlQuery();
        query.append("SELECT DISTINCT action_sections_ref, name");
        query.append(" FROM action_links a");
        query.append(" LEFT JOIN action_sections s ON s.serial = a.action_sections_ref");
        query.append(" WHERE parent_ref = ? ");
        query.addArg(parentRef);
        // A page reference of "-1" drops the page condition and lists sections from every page
        // under the parent.
        if (!TextUtils.equals(navigationPageRef, "-1")) {
            query.append(" AND navigation_page_ref = ?");
            query.addArg(navigationPageRef);
        }
        query.append(" AND action_sections_ref IS NOT NULL");
        query.append(platformFilter(allActionTypes(), isTablet, isLandscape));
        // Sorts by the section's own order, taken through the LEFT JOIN on action_sections.
        query.append(" ORDER BY s.sort_order, s.serial");

        return DatabaseAccess.getDatabaseWrapper().rawQueryFrom(query);
    }

    private static String platformFilter(String allActionTypes, boolean isTablet, boolean isLandscape) {
        String PLATFORM_FILTER_JOIN = " AND action_type IN (";
        String PLATFORM_FILTER_JOIN_NO_COLUMN = " AND (platform = 'android' OR platform = 'all' OR platform IS NULL OR platform = '')";
        String PLATFORM_FILTER_JOIN_IS_TABLET = " AND (tablet = '";
        String PLATFORM_FILTER_JOIN_IS_TABLET_NO_COLUMN = "' OR tablet IS NULL OR tablet = '')";
        String PLATFORM_FILTER_JOIN_IS_LANDSCAPE = " AND (landscape = '";
        String PLATFORM_FILTER_JOIN_IS_LANDSCAPE_NO_COLUMN = "' OR landscape IS NULL OR landscape = '')";
        // For a tablet in portrait this yields: AND action_type IN ('rss',...) AND (platform =
        // 'android' OR 'all', NULL or empty) AND (tablet = '1' or NULL or empty) AND (landscape =
        // '0' or NULL or empty). Rows with no tablet or landscape value match either setting.
        // Limiting action_type to the enum also keeps the constructor's valueOf from meeting an
        // unknown type.
        String filter = PLATFORM_FILTER_JOIN +
                        allActionTypes + ")" +
                        PLATFORM_FILTER_JOIN_NO_COLUMN +
                        PLATFORM_FILTER_JOIN_IS_TABLET +
                        (isTablet ? "1" : "0") +
                        PLATFORM_FILTER_JOIN_IS_TABLET_NO_COLUMN +
                        PLATFORM_FILTER_JOIN_IS_LANDSCAPE +
                        (isLandscape ? "1" : "0") +
                        PLATFORM_FILTER_JOIN_IS_LANDSCAPE_NO_COLUMN;
        return filter;
    }

    /**
     * Lowercased names must equal the stored action_type strings; adding a constant widens every
     * filter.
     */
    public enum ActionType {
        RSS,
        YOUTUBE,
        WEBSITE,
        HTML,
        PDF,
        ABOUTUS,
        BANNER,
        SUBGROUP,
        EMAIL,
        UAINBOX,
        AURASMA,
        GROUPME,
        ROW,
        COLUMN,
        BLANK,
        APP_PREFERENCES,
        RATE_THIS_APP,
        TELL_A_FRIEND,
        SEND_FEEDBACK,
        HTMLTILE
    }
}
