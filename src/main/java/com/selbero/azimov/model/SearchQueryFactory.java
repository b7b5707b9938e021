/*
 * Builds SqlCursorLoaders that run ranked name searches over the event_type, event and venue
 * tables. Each public builder assembles its own JOIN text, WHERE conditions, grouping and
 * ordering, then hands them to buildSearchCursor. That method wraps the table in a subquery that
 * scores every row with a bonus from LIKE matches of the search text, then sorts by bonus and
 * name. Search text reaches the score through bound arguments ?1 to ?8, while group names, type
 * lists and single words go into the SQL text with quotes doubled. An empty search yields a loader
 * that returns no rows.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.text.TextUtils;

import columns.ColumnName;
import app.config.AppConfig;
import app.config.SemanticStrings;
import app.util.AppUtil;
import app.util.SqlCursorLoader;
import app.util.SqliteDB;
import app.util.ValueUtil;
import app.model.types.AllowedState;

public class SearchQueryFactory {
    /**
     * Renders values as a SQL list of quoted literals with embedded quotes doubled; for example a
     * and b'c give 'a','b''c', a null entry becomes 'null', and an empty array gives an empty
     * string.
     */
    private static String quotedList(String[] values) {
        StringBuilder sb = new StringBuilder();
        for (String value : values) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append('\'').append(String.valueOf(value).replace("'", "''")).append('\'');
        }
        return sb.toString();
    }

    /**
     * table carries extra JOIN text, whereClause conditions that each start with AND, and
     * orderByClause text that starts with a comma, since each is appended as is after the fixed
     * SQL.
     */
    private static SqlCursorLoader buildSearchCursor(Context context, String tableName, String searchString, String columns, String table, String whereClause, String groupClause, String orderByClause) {
        if (TextUtils.isEmpty(searchString)) {
            // The selection 0=1 never matches, so an empty search yields no rows while the loader
            // still exposes an _id column.
            return new SqlCursorLoader(context, DatabaseAccess.getDatabaseWrapper().getDatabase(), tableName, new String[]{"serial AS _id"}, "0=1", null, "name");
        }
        String inThinAir = "";
        String orTokens = "";
        // Quotes are doubled here because these words are written into the SQL text rather than
        // bound.
        String[] tokens = searchString.replaceAll("'", "''").split(" ");
        // Single-word searches add nothing here; with several words, each word longer than one
        // character adds 25 to the score and an extra OR condition. Example: red hat adds
        // LIKE('%RED%',name) *25 and LIKE('%HAT%',name) *25 to the bonus, and OR (name LIKE
        // '%red%') OR (name LIKE '%hat%') to the filter; %% prints one %, and %S upper-cases the
        // word, which SQLite's LIKE still matches because it ignores ASCII case.
        if (tokens.length > 1) {
            for (String token : tokens) {
                if (token.length() <= 1) continue;
                inThinAir = inThinAir + String.format("LIKE('%%%S%%',name) *25 + ", token);
                orTokens = orTokens + String.format(" OR (name LIKE '%%%s%%')", token);
            }
        }
        // Caller columns come before bonus in the outer select; with none given, only bonus is
        // selected.
        String selectCols = !TextUtils.isEmpty(columns) ? columns + "," : "";
        String groupby = "";
        if (!TextUtils.isEmpty(groupClause)) {
            groupby = " GROUP BY " + groupClause;
        }
        // Rows are ranked by a bonus score: exact and word-boundary matches of the name weigh most
        String query = "SELECT  " + selectCols + "bonus FROM ( SELECT *,    LIKE(?1, name) * 300 +    LIKE(?2, name) * 140 +    LIKE(?3, name) * 120 +    LIKE(?4, name) * 80 +    LIKE(?5, name) * 75 +    LIKE(?6, name) * 50 +    LIKE(?7, name) * 25 +    LIKE(?8, IFNULL(search,'')) * 50 +" + inThinAir + " 0 AS bonus  FROM " + tableName + " WHERE ((name LIKE ?7)    OR (search LIKE ?7) " + orTokens + " ) ) AS " + tableName + " " + (TextUtils.isEmpty(table) ? "" : table) + " WHERE 1 " + (TextUtils.isEmpty(whereClause) ? "" : whereClause) + groupby + " ORDER BY bonus DESC, " + tableName + ".name COLLATE NOCASE ASC" + orderByClause;
        // The outer query aliases the scored subquery with the table's own name, so joins and
        // conditions written against that table still resolve, and WHERE 1 lets every extra
        // condition begin with AND. A configured limit that parses to -1 or fails to parse adds no
        // LIMIT, while 0 adds LIMIT 0.
        String maxResultsString = AppConfig.getSearchResultsLimit();
        if (AppUtil.hasText(maxResultsString)) {
            int maxResults = ValueUtil.parseIntOr(maxResultsString, -1);
            if (maxResults > -1) {
                query = query + " LIMIT " + maxResults;
            }
        }
        // Bound ?1 to ?8 for LIKE(pattern, value): ?1 exact name scores 300, ?2 search as first
        // word 140, ?3 as a middle word 120, ?4 as last word 80, ?5 name prefix 75, ?6 suffix 50,
        // ?7 anywhere 25, ?8 anywhere in the search column 50. Example: park against the name Park
        // scores 300+75+50+25 = 450 before any search-column bonus. ?7 also filters rows. These
        // use the unaltered text, since bound values need no quote doubling.
        return new SqlCursorLoader(context, DatabaseAccess.getDatabaseWrapper().getDatabase(), query, new String[]{searchString, searchString + " %", "% " + searchString + " %", "% " + searchString, searchString + "%", "%" + searchString, "%" + searchString + "%", "%" + searchString + "%"});
    }

    /**
     * Ranks event types joined to their category links and categories; grouping by
     * event_type.serial collapses the extra rows those joins produce for a type in several
     * categories into one.
     */
    public static SqlCursorLoader buildEventTypeCursor(Context context, String searchString, long timeMillis, String group, String[] exclude_display_TypeS, String[] show_details_display_TypeS) {
        String q = "event_type";
        String columns = EventType.getProjection().joinNames();
        // The configured extra join and where text come first, and the category joins are appended
        // after them.
        String TABLE = AppConfig.getSearchIndexExtraJoin();
        String WHERE = AppConfig.getSearchIndexExtraWhere();
        TABLE = TABLE + " LEFT JOIN event_type_event_type_category_links ON event_type.serial=event_type_event_type_category_links.event_type";
        TABLE = TABLE + " LEFT JOIN event_type_category ON event_type_category.serial=event_type_event_type_category_links.event_type_category";
        // When group equals SemanticStrings.getSearchIndexHeaderM(), rows whose link has no group
        // name are kept as well; any other group must match exactly.
        if (!TextUtils.isEmpty(group)) {
            if (group.equals(SemanticStrings.getSearchIndexHeaderM())) {
                WHERE = WHERE + " AND (event_type_event_type_category_links.group_name IS NULL";
                WHERE = WHERE + " OR event_type_event_type_category_links.group_name = '" + group.replace("'", "''") + "')";
            } else {
                WHERE = WHERE + " AND event_type_event_type_category_links.group_name = '" + group.replace("'", "''") + "'";
            }
        }
        // Exclusion and inclusion by details_display_type both apply when both arrays are given.
        if (exclude_display_TypeS != null && exclude_display_TypeS.length > 0) {
            WHERE = WHERE + " AND event_type.details_display_type NOT IN (" + SearchQueryFactory.quotedList(exclude_display_TypeS) + ")";
        }
        if (show_details_display_TypeS != null && show_details_display_TypeS.length > 0) {
            WHERE = WHERE + " AND event_type.details_display_type IN (" + SearchQueryFactory.quotedList(show_details_display_TypeS) + ")";
        }
        return SearchQueryFactory.buildSearchCursor(context, q, searchString, columns, TABLE, WHERE, "event_type.serial", "");
    }

    /**
     * Ranks events joined to their venue and that venue's main parent; results with equal bonus
     * and name are further ordered by event.time_start.
     */
    public static SqlCursorLoader buildEventCursor(Context context, String searchString, long timeMillis, String group, String[] showDetailsDisplayTypes) {
        String columns = Event.getEventColumns().joinNames();
        // Whether the Allowed table exists decides the extra column, its join and the visibility
        // filter below.
        boolean usesAllowed = SqliteDB.tableExistsCached(DatabaseAccess.getDatabaseWrapper(), "Allowed");
        if (usesAllowed) {
            columns = columns + ", allowed";
        }
        String WHERE = "";
        String TABLE = "";
        TABLE = TABLE + " LEFT JOIN venue ON event.venue = venue.serial";
        TABLE = TABLE + " LEFT JOIN venue AS main_parent ON venue.venue_main_ref = main_parent.serial";
        // This is an inner join, so with this option on, events without a category link are left
        // out.
        if (AppConfig.isCategoryColorInScheduleEnabled()) {
            TABLE = TABLE + " JOIN event_event_category_links AS main_event_event_category_links ON main_event_event_category_links.event = event.serial LEFT JOIN event_category AS main_event_category ON main_event_category.serial = main_event_event_category_links.event_category";
        }
        if (usesAllowed) {
            TABLE = TABLE + " LEFT JOIN Allowed ON id = event.serial AND type = 'event'";
        }
        // Category joins are added only when filtering by group; the group equal to
        // SemanticStrings.getSearchEventHeaderM() also keeps events whose link has no group name.
        if (!TextUtils.isEmpty(group)) {
            TABLE = TABLE + " LEFT JOIN event_event_category_links ON event.serial=event_event_category_links.event";
            TABLE = TABLE + " LEFT JOIN event_category ON event_category.serial=event_event_category_links.event_category";
            if (group.equals(SemanticStrings.getSearchEventHeaderM())) {
                WHERE = WHERE + " AND (event_event_category_links.group_name IS NULL";
                WHERE = WHERE + " OR event_event_category_links.group_name = '" + group.replace("'", "''") + "')";
            } else {
                WHERE = WHERE + " AND event_event_category_links.group_name = '" + group.replace("'", "''") + "'";
            }
        }
        // Events with no Allowed row, so a NULL value, stay visible; only the invisible state is
        // filtered out.
        if (usesAllowed) {
            WHERE = WHERE + " AND (allowed != " + AllowedState.invisible.getColumnValue() + " OR allowed IS NULL)";
        }
        if (AppConfig.isSearchFilterWhatsOnShown()) {
            WHERE = WHERE + " AND event.show_whatson = 1";
        }
        if (showDetailsDisplayTypes != null && showDetailsDisplayTypes.length > 0) {
            WHERE = WHERE + " AND event.details_display_type IN (" + SearchQueryFactory.quotedList(showDetailsDisplayTypes) + ")";
        }
        String q = "event";
        return SearchQueryFactory.buildSearchCursor(context, q, searchString, columns, TABLE, WHERE, "event.serial", ",event.time_start");
    }

    /**
     * Applies the enabled-venue filter when the config turns it on, with no venue type
     * restriction.
     */
    public static SqlCursorLoader buildVenueCursor(Context context, String withs, String withColumns, String searchString) {
        return SearchQueryFactory.buildFilteredVenueCursor(context, withs, withColumns, searchString, true, new String[0]);
    }

    /**
     * withs is the JOIN text and withColumns the extra selected columns; the venue serial is
     * exposed as _id, the column Android cursor adapters expect.
     */
    public static SqlCursorLoader buildFilteredVenueCursor(Context context, String withs, String withColumns, String searchString, boolean showEnabledVenueOnly, String[] venuesTypes) {
        String columns = "venue.serial as _id";
        columns = !TextUtils.isEmpty(withColumns) ? columns + "," + withColumns : columns;
        String where = "";
        // The show_whatson condition is added only when the config filter is on, the caller asks
        // for enabled venues and the venue table has that column.
        if (AppConfig.isSearchFilterWhatsOnShown() && showEnabledVenueOnly && SqliteDB.fieldExistsOn(DatabaseAccess.getDatabaseWrapper(), "venue", "show_whatson")) {
            where = where + " AND show_whatson = 1";
        }
        // A null or empty venuesTypes array adds no type filter.
        if (venuesTypes != null && venuesTypes.length > 0) {
            where = where + " AND " + ColumnName.venueTypeColumn + " IN (" + SearchQueryFactory.quotedList(venuesTypes) + ")";
        }
        String q = "venue";
        // Venues get no GROUP BY and no ordering beyond bonus and name.
        return SearchQueryFactory.buildSearchCursor(context, q, searchString, columns, withs, where, null, "");
    }
}
