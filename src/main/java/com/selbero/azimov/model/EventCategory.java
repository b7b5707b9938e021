/*
 * Loads single event categories from the event_category table and builds the SQL behind category
 * list loaders. load() fills name, primaryText and topFilterRef3 through CATEGORY_LOADER, while
 * the colour getters and getPrimaryText read columns through getString3. createCategoryLoader adds
 * the show_in_list condition when that column exists and passes on to buildCategorySql.
 * buildCategorySql picks its joins and conditions by which tables and columns the database has,
 * and the result is wrapped in a SqlCursorLoader.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import app.res2.StringRes;
import app.util.SqlCursorLoader;
import app.util.SqlQuery;
import app.util.SqliteDB;

import net.sqlcipher.SQLException;

public class EventCategory extends Category {

  /**
   * Binds the category serial as ?1 and maps the three selected columns in order: name, then
   * picture_url into primaryText (null when the value is missing), then top_filter_ref.
   */
  static final DataObject.EntityCursorReader CATEGORY_LOADER = new DataObject.EntityCursorReader("SELECT name, picture_url, top_filter_ref FROM event_category WHERE serial = ?1") {
    @Override
    protected void fillFromCursor(DataObject entity, Cursor cursor) throws SQLException {
      EventCategory cat = (EventCategory)entity;
      cat.name = cursor.getString(0);
      cat.primaryText = SqliteDB.getStringOrDefault(cursor, 1, null);
      cat.topFilterRef3 = cursor.getInt(2);
    }
  };

  /**
   * Holds top_filter_ref as read by CATEGORY_LOADER.
   */
  private int topFilterRef3;

  public EventCategory(long serial) {
    super("event_category",serial);
  }

  public static long findIdBySerial(long serial) {
    return Category.getParentRefBySerial("event_category", serial);
  }

  private static SqlCursorLoader buildCategoryLoader(Context context, long topFilterRef, long parentRef,
      String categoryFilters, boolean addAllCategories, String extraWhere, final String extraJoins, boolean includeSubcategories, boolean showEventCount) {
    SqlQuery sqlQueryCategories = buildCategorySql(
        context, topFilterRef, parentRef, categoryFilters, addAllCategories, extraWhere, extraJoins, includeSubcategories, showEventCount);
    return new SqlCursorLoader(context, sqlQueryCategories);
  }

  private static SqlQuery buildCategorySql(Context context, long topFilterRef, long parentRef, String categoryFilters, boolean addAllCategories, String extraWhere, final String extraJoins, boolean includeSubcategories, boolean showEventCount) {

    // events per category

    String sqlPart0 = "";
    // With the link table present, the top filter is applied as a join below; without it, sqlPart1
    // tests cat.top_filter_ref instead, so exactly one of the two applies when topFilterRef is not
    // -1.
    final boolean useTopFilterReferences = SqliteDB.tableExistsCached(DatabaseAccess.getDatabaseWrapper(), "event_category_top_filter_links");
    String customExtraJoins = extraJoins;
    if (topFilterRef != -1 && useTopFilterReferences) {

      if (customExtraJoins == null) {
        customExtraJoins = "";
      }

      customExtraJoins += " JOIN event_category_top_filter_links ON "
          + "event_category_top_filter_links.event_category = cat.serial AND "
          + "event_category_top_filter_links.top_filter = " + topFilterRef;
    }

    String sqlPart1 = "";
    if (!useTopFilterReferences && topFilterRef != -1) {
      sqlPart1 += " AND (cat.top_filter_ref=" + topFilterRef + ") ";
    }

    // By default only roots are listed: categories that never appear as a child at depth above
    // zero in the closure table. A parentRef other than -1 replaces this with the direct children
    // of that parent, the closure rows at depth 1.
    String sqlPart3 = " AND cat.serial not in ( select child_ref from event_category_closure where depth > 0)";

    if (parentRef != -1) {
      sqlPart3 = " AND ecc.parent_ref=" + parentRef + " AND  ecc.depth = 1 ";
    }

    // All
    String sqlPartAllCategories = "SELECT " + "-1 as _id, " + "(SELECT COUNT(serial) FROM event), " + "'" + context.getString(
        StringRes.ALL_EVENTS_LABEL).replace("'", "''") + "' as name, " + "''" + ", " + "-1, " + "0, " + "''";

    // Limits the counted events to those with at least one link, through links2, to a category in
    // the comma-separated categoryFilters list, which is pasted into the SQL as given.
    String sqlPart3Ext = TextUtils.isEmpty(categoryFilters) ? "" : " AND links2.event_category IN (" + categoryFilters
        + ") ";

    boolean showChildren = includeSubcategories;
    String showChildrenQuery = " 0";
    String joinString = "";
    // With subcategories on, the sixth column holds the comma-joined serials of the direct
    // children; otherwise it is the constant 0.
    if (showChildren) {
      showChildrenQuery = "group_concat(child.serial) as children";
      joinString = " LEFT JOIN event_category AS child ON child.parent_ref = cat.serial ";
    }

    String eventCount = showEventCount ? " count(distinct(links.event)) as num_events," : "0 as num_events,";

    String queryCategoryImageField = "";
    // Either branch adds exactly one column, which keeps the main select at seven columns so it
    // lines up with the All row in the UNION.
    if (SqliteDB.fieldExists("event_category", "left_image_url")) {
      queryCategoryImageField = " , cat.left_image_url";
    } else {
      queryCategoryImageField = ", ''";
    }
    // Main categories loader
    String sqlHierarchyJoin = " LEFT JOIN event_category_closure AS ecc ON ecc.child_ref = cat.serial "
        + " LEFT JOIN event_category_closure AS ecc2 ON ecc2.parent_ref = ecc.child_ref "
        + " LEFT JOIN event_event_category_links AS links ON ecc2.child_ref = links.event_category ";

    // filter-by-category support
    String sqlFilterJoin = TextUtils.isEmpty(categoryFilters) ? "" : " LEFT JOIN event_event_category_links AS links2 ON links2.event = links.event ";

    // ecc matches cat, ecc2 lists each category the closure holds under it, and links brings in
    // their events, so num_events counts distinct events in the category's subtree. ORDER BY 5
    // sorts on IFNULL(sort_order, 0), the fifth column, then by name.
    String sqlPartMain = "SELECT cat.serial AS _id," +
        eventCount +
        " cat.name, " +
        "cat.picture_url, " +
        "IFNULL(cat.sort_order, 0)," +
        showChildrenQuery +
        queryCategoryImageField +
        " FROM event_category AS cat " +
        joinString +
        sqlHierarchyJoin +
        sqlFilterJoin +
        (customExtraJoins != null ? customExtraJoins : sqlPart0) +
        " WHERE 1 " +
        sqlPart1 +
        sqlPart3 +
        extraWhere + sqlPart3Ext +
        " GROUP BY cat.serial " +
        "ORDER BY 5 ASC, cat.name ASC";

    SqlQuery query = new SqlQuery();

    // The All row carries -1 as _id, the total event count and the localized label, with single
    // quotes doubled so it stays a valid SQL literal. Its fifth column is -1, so against sort
    // orders of 0 or more it comes first: sort orders 0 and 2 give All, then the two categories.
    if (addAllCategories) {
      sqlPartMain = sqlPartAllCategories + " UNION " + sqlPartMain;
    }

    query.append2(sqlPartMain);

    return query;
  }

  public static SqlCursorLoader createCategoryLoader(Context context, long topFilterRef, long parentRef,
      String categoryFilters, boolean addAllCategories, String extraJoins) {
    String sqlPartTopFilter = "";
    // The column is checked first so databases without show_in_list still load; the condition is
    // passed on as extraWhere.
    if (SqliteDB.fieldExistsOn(DatabaseAccess.getDatabaseWrapper(), "event_category", "show_in_list")) {
      sqlPartTopFilter = " AND cat.show_in_list = 1";
    }

    // This entry point never lists child serials and always counts events.
    return buildCategoryLoader(
        context, topFilterRef, parentRef, categoryFilters, addAllCategories, sqlPartTopFilter, extraJoins, false, true);
  }

  public static String getCategoryKey(long sponsorCategoryId) {
    return Category.getNameBySerial("event_category", sponsorCategoryId);
  }

  public String getTextColor() {
    return getString3("text_color");
  }

  @Override
  public String getPrimaryText() {
    // Reads picture_url, the same column CATEGORY_LOADER stores in primaryText.
    return getString3("picture_url");
  }

  public String getBackgroundColor() {
    return getString3("background_color");
  }

  @Override
  protected final void load() {
    // Runs CATEGORY_LOADER's query for this serial to fill the fields.
    CATEGORY_LOADER.hydrate(this);
  }

  @Override
  public String getTableName() {
    return "event_category";
  }

  @Override
  public String getExtensionTableName() {
    return "ec";
  }
}
