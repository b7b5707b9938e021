/*
 * Represents one row of a category table whose name is given per instance, so one class serves any
 * table with the serial, name, parent_ref, picture_url, sort_order and top_filter_ref columns
 * queried here. Static helpers read single fields by serial. load() fills the instance through a
 * cursor reader built on first use. The instance methods follow parent_ref links to find this
 * category's children and leaves.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;

import app.util.AppLog;
import app.util.SqlQuery;
import app.util.SqliteDB;

import java.util.HashSet;
import java.util.Set;

import net.sqlcipher.SQLException;

public class Category extends DataObject
{

    private String sortOrder;
    private int topFilterRef;
    /**
     * Created by createLoader on the first load() and reused for later loads of this instance.
     */
    private EntityCursorReader loader;

    private String tableName;

    public static String typeName = "Category";

    public Category(String tableName, long serial)
    {
        super(serial);
        this.tableName = tableName;
    }

    /**
     * Builds the SQL by joining the table name and serial; the lookup, and the empty-string
     * fallback when nothing is found, come from getStringPrefWithDefault.
     */
    public static String getNameBySerial(String tableName, long serial)
    {
        String query = "SELECT name FROM " + tableName + " WHERE serial=" + serial;
        return getStringPrefWithDefault(query, "");
    }

    /**
     * Reads parent_ref through getIntPref with 0 as the default; the int result is widened to
     * long.
     */
    public static long getParentRefBySerial(String tableName, long serial)
    {
        String query = "SELECT parent_ref FROM " + tableName + " WHERE serial=" + serial;
        return getIntPref(query, 0);
    }

    @Override
    public String getTableName()
    {
        return tableName;
    }

    public Set<Long> getLeafSerials(Context context)
    {
        return collectLeafSerials(context, 2);
    }

    @Override
    protected void load()
    {
        if (loader == null)
        {
            createLoader();
        }
        loader.hydrate(this);
    }

    /**
     * Returns serials of descendants up to depth levels below this category that are not
     * themselves a parent. Depth 1 covers children, 2 adds grandchildren, and any value above 2
     * adds great-grandchildren but nothing deeper. For example, with depth 2 a childless child is
     * returned, while a child that has children is left out and its own children are checked
     * instead.
     */
    public Set<Long> collectLeafSerials(Context context, int depth)
    {
        final Set<Long> result = new HashSet<>();

        try
        {
            SqlQuery sqlQuery = new SqlQuery();
            // Without a show_in_filters column the clause stays a condition that is always true,
            // so the same SQL shape works for both schemas.
            String showInFilterClause = "AND 1";
            if (SqliteDB.fieldExistsOn(DatabaseAccess.getDatabaseWrapper(), getTableName(), "show_in_filters"))
            {
                showInFilterClause = " AND show_in_filters=1";
            }
            sqlQuery.append("SELECT ec.serial FROM " + getTableName() + " ec WHERE (   " + "ec.parent_ref = ? ");
            String serialAsString = Long.toString(getSerial());
            sqlQuery.addArg(serialAsString);
            if (depth > 1)
            {
                // AND binds tighter than OR, so the filter clause applies only to grandchildren:
                // they need show_in_filters=1, while direct children are not filtered.
                sqlQuery.append("   OR ec.parent_ref IN (SELECT serial FROM " + getTableName() + " WHERE parent_ref = ?)" + showInFilterClause);
                sqlQuery.addArg(serialAsString);
            }
            if (depth > 2)
            {
                sqlQuery.append("   OR ec.parent_ref in (SELECT serial FROM " + getTableName() + " WHERE parent_ref IN (SELECT serial FROM " + getTableName() + " WHERE parent_ref = ?))");
                sqlQuery.addArg(serialAsString);
            }

            // Drops any row that is the parent of another row. With the filter column present,
            // only parents shown in filters count, so a category whose children are all hidden
            // still counts as a leaf.
            sqlQuery.append(" ) AND " + "ec.serial NOT IN (SELECT parent_ref FROM " + getTableName() + " WHERE 1 " + showInFilterClause + ")");

            Cursor cursor = DatabaseAccess.getDatabaseWrapper().rawQueryFrom(sqlQuery);
            if (cursor != null)
            {
                while (cursor.moveToNext())
                {
                    result.add(cursor.getLong(0));
                }
                cursor.close();
            }
        }
        catch (Throwable t)
        {
            // Any failure is logged and the serials gathered so far are returned, so callers get
            // an empty or partial set instead of an exception.
            AppLog.debugWithError(typeName, "getLeavesCategories", t);
        }

        return result;
    }

    /**
     * Counts rows whose parent_ref is this serial; the local named zero ends up true only when
     * that count is above zero, and stays false if the query throws.
     */
    public boolean hasChildren(Context context)
    {
        boolean zero = false;
        try
        {
            String rawQuery = "SELECT COUNT(*) FROM " + getTableName() + " WHERE parent_ref=" + getSerial();
            Cursor cursor = DatabaseAccess.getDatabaseWrapper().rawQuery(rawQuery);
            while (cursor.moveToNext())
            {
                int count = cursor.getInt(0);
                zero = count > 0;
            }
            cursor.close();
            return zero;
        }
        catch (Throwable thr)
        {
            AppLog.debugWithError(typeName, "hasChildren( " + getSerial() + " )", thr);
        }
        return zero;
    }

    protected void createLoader()
    {
        // The single placeholder ?1 selects the row by serial; column positions 0 to 3 are read
        // back in fillFromCursor.
        loader = new DataObject.EntityCursorReader(
                "SELECT name, picture_url,  sort_order, top_filter_ref  FROM " + tableName + " WHERE serial = ?1")
        {
            @Override
            protected void fillFromCursor(DataObject entity, Cursor cursor) throws SQLException
            {
                Category category = (Category) entity;
                category.name = SqliteDB.getStringOrDefault(cursor, 0, null);

                // picture_url, column 1, is stored as primaryText rather than in a separate
                // picture field.
                category.primaryText = SqliteDB.getStringOrDefault(cursor, 1, null);
                category.sortOrder = SqliteDB.getStringOrDefault(cursor, 2, null);
                category.topFilterRef = SqliteDB.getIntSafe(cursor, 3);
            }
        };
    }

}
