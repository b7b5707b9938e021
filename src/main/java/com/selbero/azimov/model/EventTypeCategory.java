/*
 * Builds the category list for event types: a cursor loader that returns the categories under one
 * parent, each with a count of linked event types, and can put a synthetic All row first. Two
 * static helpers read the name or parent of one category by serial. The instance getters read the
 * color columns of the row.
 */
package com.selbero.azimov.model;

import android.content.Context;

import androidx.annotation.Nullable;

import app.config.AppConfig;
import app.res2.StringRes;
import app.util.SqlCursorLoader;
import app.util.SqlQuery;

public class EventTypeCategory extends Category {

    public EventTypeCategory(long serial) {
        super("event_type_category", serial);
    }

    public static SqlCursorLoader queryCategories(final Context context,
                                                  final long topFilterRef,
                                                  final long parentRef,
                                                  final boolean addAll,
                                                  final String condition) {

        // A parentRef of -1 selects top-level categories, where parent_ref is null, 0 or empty.
        // Any other value must match parent_ref exactly.
        final String parentRefConditional = (parentRef == -1) ? " AND (cat.parent_ref IS NULL"
                + " OR cat.parent_ref=0 OR cat.parent_ref = '')"
                : " AND cat.parent_ref=" + parentRef;

        // The synthetic "All" row uses _id -1 and sort order -1, so it sorts first. Its count
        // covers every event. Quotes in the label are doubled so the SQL string literal stays
        // intact.
        final String allConst = "SELECT -1 as _id, " + "(SELECT COUNT(serial) FROM event), " + "'"
                + context.getString(StringRes.all_label).replace("'", "''") + "' as name, '', -1";

        // The All row appears only when addAll is set and no top filter is given. A topFilterRef
        // of 5 drops it even when addAll is true.
        final boolean showUnion = (topFilterRef > 0) ? false : addAll;

        final String countDistinct = AppConfig.isIndexCategoryChildrenCountDistinct()
                ? "SELECT cat.serial AS _id, COUNT(" + "DISTINCT"
                : "SELECT cat.serial AS _id, COUNT(";

        // Only links to closure-table children of cat that are never a parent at depth above 0 are
        // counted. WHERE 1 lets each filter append with AND, so condition must begin with AND.
        // ORDER BY 5 sorts on sort_order, with null read as 0, and then on name.
        final String query = countDistinct + " links"
                + ".event_type), cat.name, cat.picture_url, IFNULL(cat.sort_order, 0) FROM event_type_category AS cat "
                + " LEFT JOIN " + "event_type_event_type_category_links"
                + " AS links ON links.event_type_category IN (SELECT child_ref FROM event_type_category_closure WHERE parent_ref = cat.serial AND child_ref NOT IN (SELECT parent_ref FROM event_type_category_closure WHERE depth >0)) WHERE 1"
                + ((topFilterRef > 0) ? " AND (cat.top_filter_ref=" + topFilterRef
                + " ) "
                : "") + parentRefConditional + (condition == null ? "" : condition)
                + " GROUP BY cat.serial ORDER BY 5 ASC, cat.name ASC";

        final SqlQuery querybuilder = new SqlQuery();
        querybuilder.append2(showUnion ? allConst + " UNION " + query : query);

        return new SqlCursorLoader(context, querybuilder);
    }

    public static String getCategoryName(final long categoryRef) {
        return DataObject.getStringPrefWithDefault("SELECT name FROM event_type_category WHERE serial=" +
                        categoryRef,
                "");
    }

    /**
     * 0 is returned when no parent is found. queryCategories also treats 0 as top level.
     */
    public static long getParentRef(final long categoryRef) {
        return DataObject.getLongPref("SELECT parent_ref FROM event_type_category WHERE serial=" +
                categoryRef, 0L);
    }

    /**
     * Get the background color.
     * @return background color
     */
    @Nullable
    public String getBackgroundColor() {
        return this.getString3("background_color");
    }

    /**
     * Get the text color.
     * @return text color
     */
    @Nullable
    public String getTextColor() {
        return this.getString3("text_color");
    }

    @Override
    public String getTableName() {
        return "event_type_category";
    }

    @Override
    public String getExtensionTableName() {
        return "etc";
    }
}
