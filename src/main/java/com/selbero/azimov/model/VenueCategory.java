/*
 * Represents a venue category and builds the category list query with leaf counts. It also stores
 * the user's selected category ids in preferences under a key suffixed with the selected map
 * region serial, so each region keeps its own selection. saveSelectedIds writes the
 * comma-separated list that getSelectedIds parses, and buildCategoryQuery takes the same format.
 * Instances load their name, picture and top filter reference through a new loader on each load.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

import net.sqlcipher.SQLException;

import app.res2.StringRes;
import app.util.SqlCursorLoader;
import app.util.SqlQuery;
import app.util.SqliteDB;

public class VenueCategory extends Category {

    /**
     * Set from top_filter_ref by load.
     */
    private int topFilterRef2;

    public VenueCategory(long serial) {
        super("venue_category", serial);
    }


    //CATEGORY SELECTION

    public static void saveSelectedIds(Context context, Set<Long> selectedIds) {
        PreferencesStore pref = PreferencesStore.getDefaultPreferences();
        // A set {3, 7} is stored as "3,7", in the set's iteration order; an empty set stores "".
        String joined = TextUtils.join(",", selectedIds);
        // selected ids are stored per selected map region
        pref.putString("com.selbero.azimov.model.VenueCategory.SELECTED" + MapRegion.getSelectedSerial(), joined);
    }

    /**
     * Query without a map region filter.
     * @param context
     * @param selectedIds Include the comma separated list of selected IDs
     * @return A loader for the child categories of the given parent
     */
    public static SqlCursorLoader queryCategories(Context context, long parentCategoryId, String selectedIds, boolean showAll) {
        // Passes a null map region, which leaves out the venue and region joins.
        return queryCategoriesWithParent(context, parentCategoryId, selectedIds, showAll, null);
    }

    public static SqlCursorLoader queryCategoriesWithParent(Context context, long parentId, String selectedIds,
                                                            boolean showAll, Long mapRegion) {
        SqlQuery string = buildCategoryQuery(context, parentId, selectedIds, showAll, mapRegion);
        return new SqlCursorLoader(context, string);
    }

    /**
     * Each row has eight columns: _id, a venue count (-1 for category rows), name, picture, sort
     * order, leaf count, selected leaf count and left image. With showAll, a row with _id -1 is
     * added first by UNION; it carries the total venue count, the localized label with quotes
     * doubled, and zero counts. Both SELECTs must keep the same number of columns.
     */
    public static SqlQuery buildCategoryQuery(Context context, long parentId, String selectedIds,
                                               boolean showAll, Long mapRegion) {
        final SqlQuery q = new SqlQuery();
        // Optionally add the "show all" option
        if (showAll) {
            q.append2("SELECT -1 AS _id, (SELECT COUNT(serial) FROM venue), '" + context.getString(StringRes.ALL_CATEGORIES).replace("'", "''") + "', '', -1, 0, 0, '' UNION ");
        }

        // Select all categories and the number of leaf nodes under each
        q.append2("SELECT cat.serial AS _id, -1, cat.name, cat.picture_url, IFNULL(cat.sort_order, 0),");

        // Count all the leaf nodes under each category (for displaying number of venues)
        final String leafCount =
                "(select count(1) from  venue_category c1 where ("                                         +
                    "(c1.parent_ref = cat.serial and c1.serial not in (select parent_ref from venue_category)) " +
                    "or (c1.parent_ref in (select serial from  venue_category c1 where c1.parent_ref = cat.serial and c1.serial in (select parent_ref from venue_category)))" +
                ")";

        // Counts the children of cat that have no children, plus every child of those children of
        // cat that do have children. If A has leaf B and child C with children D and E, A counts
        // B, D and E, giving 3. The leafCount text leaves the count subquery's parenthesis open,
        // and it is closed here.
        q.append2(leafCount + ") AS LEAF_COUNT,");

        // Count only the selected leaf nodes
        final String selectedLeafCount = leafCount + " AND c1.serial IN (%s)) AS SELECTED_LEAF_COUNT";
        // Adds the selected-id condition to the same leaf count. A null selectedIds gives IN (),
        // which SQLite treats as false, so the selected count is 0.
        q.appendFormat(selectedLeafCount, selectedIds == null ? "" : selectedIds);

        // The left_image_url column may be absent; the '' literal keeps the column count at eight
        // to match the show-all row.
        if (SqliteDB.fieldExists("venue_category", "left_image_url")) {
            q.append2(" , cat.left_image_url");
        }else{
            q.append2(", ''");
        }

        q.append2(" FROM venue_category cat");

        // These joins keep only categories that have a venue in the region, either directly or
        // through a direct subcategory. The duplicate rows they create are merged by GROUP BY 1.
        if (mapRegion != null) {
            q.append2(" LEFT JOIN venue_category sub_cat ON sub_cat.parent_ref = cat.serial");
            q.append2(" JOIN venue v ON v.venue_category_ref=cat.serial OR v.venue_category_ref=sub_cat.serial");
            q.append2(" JOIN venue_map_region_links vmrl ON vmrl.venue=v.serial AND vmrl.map_region="+mapRegion);
        }

        q.append2(" WHERE 1 ");
        // -1 selects top-level categories, which are those whose parent_ref is NULL or 0.
        if (parentId == -1) {
            q.append2(" AND (cat.parent_ref IS NULL OR cat.parent_ref=0)");
        }else{
            q.append2(" AND cat.parent_ref="+parentId);
        }

        // With showAll, this ORDER BY sorts the whole UNION, so the show-all row is placed by its
        // label among the category names rather than always first.
        q.append2(" GROUP BY 1 ORDER BY 3 COLLATE NOCASE,2 ASC");
        return q;
    }

    public static int countCategories(Context context) {
        return DatabaseAccess.getDatabaseWrapper().getInteger("venue_category", "COUNT(*)", null, null, null, null, null, 0);
    }

    public static String getCategoryName(Context context, long serial) {
        // The serial is written directly into the where clause.
        return DatabaseAccess.getDatabaseWrapper().getStringOr("venue_category", "name", "serial=" + serial, null, null, null, null, null);
    }

    public static long getCategoryId(long serial) {
        // Returns the parent_ref found by getParentRefBySerial for this serial in venue_category.
        return getParentRefBySerial("venue_category", serial);
    }

    public static Set<Long> getSelectedIds(Context context) {
        final Set<Long> ids = new HashSet<>();

        final PreferencesStore pref = PreferencesStore.getDefaultPreferences();
        // Reads the key saveSelectedIds writes for the current region. "" gives an empty set,
        // "3,7" gives {3, 7}, and any non-numeric piece makes Long.valueOf throw
        // NumberFormatException.
        final String serials = pref.getString("com.selbero.azimov.model.VenueCategory.SELECTED" + MapRegion.getSelectedSerial(), "");
        if (serials.length() > 0) {
            for (final String id: serials.split(",")) {
                ids.add(Long.valueOf(id));
            }
        }

        return ids;
    }

    public static boolean hasNoCategories(Context context) {
        final int countCategories = countCategories(context);
        return countCategories == 0;
    }

    // ABSTRACT MEMBERS

    @Override
    public String getPrimaryText() {
        // Unlike the loaded primaryText, this reads the picture_url column through getString3.
        return getString3("picture_url");
    }

    /**
     * Columns are read by position, so the SQL must select name, picture_url and top_filter_ref in
     * that order. No getDb override is given, so the base reader's database is used.
     */
    private static class VenueCategoryLoader extends EntityCursorReader {

        protected VenueCategoryLoader(String sql) {
            super(sql);
        }

        @Override
        protected void fillFromCursor(DataObject entity, Cursor result) throws SQLException {
            final VenueCategory c = (VenueCategory) entity;
            c.name = result.getString(0);
            c.primaryText =  SqliteDB.getStringOrDefault(result, 1, null);
            c.topFilterRef2 = result.getInt(2);
        }

    }

    @Override
    protected final void load() {
        // A new reader is created on every load; the serial is bound to ?1.
        new VenueCategoryLoader(
                "SELECT name, picture_url, top_filter_ref FROM venue_category WHERE serial = ?1").hydrate(this);
    }

    // MARKER LOGIC

    public String getPinPictureUrl() { return getString3("pin_picture_url"); }

    @Override
    public String getExtensionTableName() {
        // "vc" is this entity's extension table name, which takes the place of the "a" used by
        // Attendee.
        return "vc";
    }


}
