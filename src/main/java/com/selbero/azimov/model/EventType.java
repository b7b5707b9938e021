/*
 * Represents one event_type row and builds the SQL loaders around it: event types under a
 * category, child types, linked events and sponsors. The column list is a static NameList that
 * getProjection builds on first use from AppConfig flags and a schema check. The single-row reader
 * used by load is a static that prepareQuery builds on first use, and both are shared by all
 * instances. Tokens for the entity "event" are resolved through the type's first event.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.selbero.azimov.Controller;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import net.sqlcipher.SQLException;

import app.model.types.AllowedState;
import app.config.AppConfig;
import app.config.SemanticStrings;
import app.engagement.FavoritesStore;
import app.util.AppLog;
import app.util.ArrayUtils;
import app.util.NameList;
import app.util.SqlCursorLoader;
import app.util.SqlQuery;
import app.util.SqliteDB;

public class EventType extends ModelBase {
	
	/**
	 * Shared reader for one row by serial; created on the first load and reused after that.
	 */
	private static DataObject.EntityCursorReader eventTypeQuery;
	public static NameList EventTypeColumns;
	
	private int topFilterRef;

	public EventType(long serial) {
		super(serial, "event_type");
	}
	
	/**
	 * Lists event types under categoryId, with GROUP BY collapsing types linked to several
	 * matching categories. When subcategory headers are on, categoryId -1 means all types and
	 * topFilterRef -1 means no top filter. Otherwise the closure table finds the types and
	 * topFilterRef is not used. Every branch joins event_type_event_type_category_links, because
	 * the projection reads its group_name.
	 */
	public static SqlCursorLoader queryEventTypes(Context context, long categoryId, long topFilterRef, boolean subcategories, String... orderBy) {
		SqlQuery sql = new SqlQuery();
		sql.append("SELECT DISTINCT " + EventType.getProjection().joinNames() + " FROM event_type");

		if (AppConfig.isSubcategoryListHeadersEnabled()) {
			if (categoryId == -1) {
				sql.append(" LEFT JOIN event_type_event_type_category_links ON event_type.serial=event_type_event_type_category_links.event_type");
				sql.append(" LEFT JOIN event_type_category ON event_type_category.serial=event_type_event_type_category_links.event_type_category");
			} else {
				sql.append(" LEFT JOIN event_type_category ON event_type_category.serial=?");

				int subcategoryCount;

				if (subcategories) {
					subcategoryCount = AppConfig.getIndexCategoriesLevels();
				} else {
					subcategoryCount = 0;
				}

				// Chains one alias per level below the chosen category, each joined to the
				// previous level's serial. With two levels, event_type_category_0 holds the
				// children and event_type_category_1 the grandchildren.
				for (int i = 0; i < subcategoryCount; i++) {
					sql.append(" LEFT JOIN event_type_category AS event_type_category_" + i + " ON event_type_category_" + i + ".parent_ref=");
					if (i == 0) {
						sql.append("event_type_category.serial");
					} else {
						sql.append("event_type_category_" + (i - 1) + ".serial");
					}
				}

				sql.append(" JOIN event_type_event_type_category_links ON event_type.serial=event_type_event_type_category_links.event_type");
				// A link matches if it points at the category itself or at any level alias, so two
				// levels accept three serials.
				sql.append(" AND (event_type_event_type_category_links.event_type_category=event_type_category.serial");
				for (int i = 0; i < subcategoryCount; i++) {
					sql.append(" OR event_type_event_type_category_links.event_type_category=" + "event_type_category_" + i + ".serial");
				}
				sql.append(")");

				// Bound after the joins are written, yet it is still the first placeholder, ahead
				// of the top filter argument.
				sql.addArg(String.valueOf(categoryId));
			}

			// An always-true start lets the optional condition begin with AND.
			sql.append(" WHERE 1");

			// index has top filtering
			if (topFilterRef != -1) {
				sql.append(" AND event_type.top_filter_ref = ?");
				sql.addArg(String.valueOf(topFilterRef));
			}
		} else {
			sql.append(" JOIN event_type_event_type_category_links ON event_type.serial=event_type_event_type_category_links.event_type");
			sql.append(" JOIN event_type_category_closure ON event_type_event_type_category_links.event_type_category=event_type_category_closure.child_ref");
			sql.append(" WHERE event_type_category_closure.parent_ref = ?");

			sql.addArg(String.valueOf(categoryId));
		}

		// simple grouping
		sql.append(" GROUP BY event_type.serial");

		// append sorting by column
		sql.append(ArrayUtils.join(" ORDER BY", " event_type.", ",", "", orderBy));

		return new SqlCursorLoader(context, sql);
	}
	
	private void prepareQuery() {
		if(eventTypeQuery != null) { return; }
		
		eventTypeQuery = new DataObject.EntityCursorReader(
				"SELECT et.name, et.picture_url, et.top_filter_ref, "
				+ SqliteDB.fieldOrAlias("event_type", "favoritable", "1", "et.favoritable")
				+ " FROM event_type AS et WHERE et.serial = ?1") {
	
			@Override
			protected void fillFromCursor(DataObject e, Cursor c) throws SQLException {
				
				// Columns by position: name, picture_url as primaryText, top_filter_ref, then
				// favoritable, where only 1 enables the type.
				EventType index = (EventType)e;

				index.name = c.getString(0);
				index.primaryText = SqliteDB.getStringOrDefault(c, 1, null);
				index.topFilterRef = c.getInt(2);
				index.enabled = (c.getInt(3) == 1) ? true : false;
				
			}
		};		
	}
	
	private static void initProjection() {
        EventTypeColumns = new NameList("event_type.serial _id",
                "event_type.name",
                "event_type.name_index",
                "event_type.sort_order",
                "event_type.subtitle",
                "event_type.picture_url",
                "event_type.display_style",
                "event_type.details_display_type",
                "event_type_event_type_category_links.group_name AS event_type_event_type_category_links__group_name");

        // Adds each type's category names joined by ', ', exposed as event_type_category__name.
        if (AppConfig.isSubcategoryListHeadersEnabled()) {
            EventTypeColumns.add("(SELECT GROUP_CONCAT(event_type_category.name, ', ') FROM event_type et LEFT JOIN event_type_category ON event_type_category.serial = event_type_event_type_category_links.event_type_category JOIN event_type_event_type_category_links ON et.serial = event_type_event_type_category_links.event_type WHERE et.serial = event_type.serial) event_type_category__name");
        }
        // The event count is selected only when both flags are on.
        if (AppConfig.isIndexRowSubtitle2Shown() && AppConfig.isIndexEventCountShown()) {
            EventTypeColumns.add("(SELECT COUNT(*) FROM event_event_type_links WHERE event_type=event_type.serial) AS 'event_type.event_count'");
        }
	}
	
	public static String getOriginalSerial(long eventTypeSerial) {
		final String SQL_EVENT_TYPE_GET_SERIAL_BY_SERVER_ID = "SELECT original_serial FROM event_type WHERE serial = '%s'";
		// The serial is formatted into a quoted literal; null is the default passed for no result.
		String sql = String.format(SQL_EVENT_TYPE_GET_SERIAL_BY_SERVER_ID, eventTypeSerial);
		
		return DataObject.getStringPrefWithDefault(sql, null);
	}

	public static long findSerialByName(String value) {		
		return DataObject.findSerialByOriginal("event_type", value);
	}
	
	/**
	 * Returns the category group names of all event types, or null when there are none.
	 */
	public static String[] groupNames() {
		Cursor c = null;
				
		String[] ret = null;
		try {
			
			// NULL group names are replaced by a header string bound as the only argument.
			// Grouping by group_name yields one entry per distinct name, ordered by category sort
			// order.
			final String sql = 
					"SELECT IFNULL(etetcl.group_name, ?) "
							+ "FROM event_type et "
							+ "JOIN event_type_event_type_category_links etetcl ON etetcl.event_type = et.serial "
							+ "JOIN event_type_category etc ON etc.serial = etetcl.event_type_category "
							+ "GROUP BY etetcl.group_name ORDER BY etc.sort_order, etetcl.group_name";
			c = DatabaseAccess.getDatabaseWrapper().rawQueryArgs(sql, new String[] {SemanticStrings.getSearchIndexHeaderM()});
			// The array is sized from the row count, then filled from the position before the
			// first row.
			if (c != null && c.getCount() > 0) {
				ret = new String[c.getCount()];
				int i = 0;
				while (c.moveToNext()) {
					ret[i] = c.getString(0);
					i++;
				}
			}
			
		} catch (Throwable e) {
			AppLog.debug("Index.groupNames()", e.toString());
			// Any failure, including a missing table, makes the result null.
			ret = null;
		} finally {
			if(c != null)
				c.close();
		}

		return ret;
	}

    public static NameList getProjection() {
        // The AppConfig flags and the column check are read only on this first call, so later flag
        // changes do not alter the list.
        if (EventTypeColumns == null) {
            initProjection();
            if (SqliteDB.fieldExists("event_type", "event_type.top_right_image_url")) {
                EventTypeColumns.add("event_type.top_right_image_url");
            }
        }

        // This is the shared static list, not a copy; the optional image column is added once,
        // when the list is built.
        return EventTypeColumns;
    }

    public SqlCursorLoader queryChildren(Context context) {
        return buildChildrenQuery(context, false);
    }

    public SqlCursorLoader queryGroupedChildren(Context context) {
        return buildChildrenQuery(context, true);
    }

    public SqlCursorLoader querySponsors(Context context) {

        // Returns null when the link table is absent, so callers must check before use.
        if (SqliteDB.tableExistsCached(DatabaseAccess.getDatabaseWrapper(), "sponsor_event_type_links")) {
            return new SqlCursorLoader(context, DatabaseAccess.getDatabaseWrapper().getDatabase(),
                    "SELECT DISTINCT link.sponsor as _id, sponsor.title, sponsor.logo_url, sponsor.visit_url " +
                            " FROM sponsor_event_type_links as link" +
                            " JOIN sponsor ON link.sponsor = sponsor.serial " +
                            " WHERE link.event_type = ?1",
                    new String[]{String.valueOf(getSerial())});
        } else {
            return null;
        }
    }

    public int getVenueRef() {
        // -1 when the type has no venue_ref extension.
        return getIntExtension("venue_ref", -1);
    }

    @Override
    public boolean isPinned() {
        return FavoritesStore.isFavorite(Controller.getAppContext(), serial);
    }

    @Override
    public int getOptionCount(Context context, int position) {
        return FavoritesStore.cycleActive(context, this, position);
    }
    
    @Override
	protected String parseColumnMatch(String text, Map<String, String> tokens, String match, String token, String entity, String column, boolean htmlKeys) {
    	// Only event tokens are handled here. The column is read from this type's first event,
    	// stripped of the per-token pattern and URL-encoded for HTML keys, and then every
    	// occurrence of match in text is replaced. Other entities, or a type with no event, fall
    	// through to the base class.
    	if(entity.equals("event")) {
    		long eventRef = this.getFirstEventSerial();
    		if(eventRef > 0) {
    			String value = new Event(eventRef).getString3(column);
    			
    			if(tokens != null) {
    				String trim = tokens.get(token);
    				// replaceAll treats the trim text as a regular expression.
    				if(!TextUtils.isEmpty(trim))
    					value = value.replaceAll(trim, "");
    			}
    			
    			if(htmlKeys) {
    				try {
    					value = URLEncoder.encode(value, "UTF-8");
    				} catch (UnsupportedEncodingException e) {
    					AppLog.debugWithError("Index", "parseMatch", e);
    				}
    			}
    			
    			return text.replace(match, value);
    		}
    	}
    	
    	return super.parseColumnMatch(text, tokens, match, token, entity, column, htmlKeys);
    }

	@Override
	public String getSecondaryText() {
		return getString3("picture_big_url");
	}

    @Override
    public void onStart(Context context) {
        FavoritesStore.removeFavorite(this);
    }

    @Override
    public void onStop(Context context) {
        FavoritesStore.addFavorite(this);
    }
	
	@Override
	protected void load() {
		prepareQuery();
		// prepareQuery must run first, because the reader is built on demand.
		eventTypeQuery.hydrate(this);
	}
	
	/**
	 * The caller owns the returned cursor; it is null if the query failed.
	 */
	@Deprecated
	public Cursor queryCategoryIds() {
		Cursor c = null;
		try {
			
			String sql = "SELECT DISTINCT event_type_category as _id FROM event_type_event_type_category_links where event_type = ?1";
			c = DatabaseAccess.getDatabaseWrapper().rawQueryArgs(sql, new String[] {String.valueOf(this.getSerial())});
			
		} catch (Throwable e) {
			AppLog.debug("Index.categories()", e.toString());
		}

		return c;
	}
		
	@Override
	public String getDescription() {
		return "/index";
	}

	public final SqlCursorLoader queryEvents(Context context) {
		SqlQuery sql = new SqlQuery();
		
		// When the Allowed table exists, its state is selected and events marked invisible are
		// excluded. Events with no Allowed row are kept by the IS NULL test.
		boolean hasAllowed = SqliteDB.tableExistsCached(DatabaseAccess.getDatabaseWrapper(), "Allowed");
		String allowed = hasAllowed ? ", allowed" : "";
		
		sql.append("SELECT DISTINCT "+ Event.getEventColumns().joinNames() + allowed + " FROM event");
		sql.append(" JOIN event_event_type_links ON event_event_type_links.event = event.serial");
		sql.append(" LEFT JOIN venue ON event.venue = venue.serial");
		sql.append(" LEFT JOIN venue AS main_parent ON venue.venue_main_ref = main_parent.serial");
		
		// category color
		if (AppConfig.isCategoryColorInScheduleEnabled()) {
			if (SqliteDB.fieldExistsOn(DatabaseAccess.getDatabaseWrapper(), "event_category", "background_color")) {
				// Without LEFT the join is inner, so events lacking a colored category are
				// dropped.
				if (AppConfig.isCategoryColorLeftJoinAllowed())
					sql.append(" LEFT");
				sql.append(" JOIN event_event_category_links AS main_event_event_category_links ON main_event_event_category_links.event = event.serial");
				if (AppConfig.isCategoryColorLeftJoinAllowed())
					sql.append(" LEFT");
				sql.append(" JOIN event_category AS main_event_category ON main_event_category.serial = main_event_event_category_links.event_category AND main_event_category.background_color<>''");
			}
		}
		
		if(hasAllowed) {
			sql.append(" LEFT JOIN Allowed ON id = event.serial AND type = 'event'");
		}
		
		sql.append(" WHERE event_event_type_links.event_type = ?");

		if(hasAllowed) {
			String notAllowedCondition = " AND (allowed != " + AllowedState.invisible.getColumnValue() + " OR allowed IS NULL)";
			sql.append(notAllowedCondition);
		}
		
		// Removes duplicates from multiple category or type links; the single placeholder is bound
		// below.
		sql.append(" GROUP BY event.serial");
		sql.append(" ORDER BY event.time_start");
		
		sql.addArg(Long.toString(this.getSerial()));
		
		return new SqlCursorLoader(context, sql);
	}
	
	public long getFirstEventSerial() {
		// has direct reference
		String sql = "SELECT serial FROM event WHERE event_type=" + getSerial();
		// The value comes back as a double and is narrowed with intValue. Both 0 and -1 count as
		// no direct reference, so the earliest linked event by start time is used instead.
		long firstEventRef = DataObject.getDoublePref(sql, -1d).intValue();
		if(firstEventRef == 0 || firstEventRef == -1) {
			// has any connection
			sql = "SELECT DISTINCT event.serial FROM event JOIN event_event_type_links AS link ON link.event = event.serial WHERE link.event_type = " + getSerial() + " ORDER BY event.time_start ASC LIMIT 1";
			firstEventRef = DataObject.getDoublePref(sql, -1d).intValue();
		}
		
		return firstEventRef;
	}
	
	
	public EventTypeCategory getColoredCategory(Context context) {
		Cursor c = null;
		EventTypeCategory category = null;
		try {
			
			// Takes the first linked category that has a background color; the result is null on
			// no match or on error.
			String sql = "SELECT event_type_category.serial"
					+ " FROM event_type_category"
					+ " JOIN event_type_event_type_category_links ON event_type_category = event_type_category.serial"
					+ " WHERE event_type = ?1"
					+ " AND event_type_category.background_color IS NOT NULL"
					+ " LIMIT 1";
			c = DatabaseAccess.getDatabaseWrapper().rawQueryArgs(sql, new String[] {String.valueOf(this.getSerial())});
			
			if(c.moveToFirst()) {
				int serial = c.getInt(0);
				category = new EventTypeCategory(serial);
			}

            c.close();
		} catch (Throwable e) {
			AppLog.debug("Index.getCategoryWithColor()", e.toString());
			category = null;
		}

		return category;
	}

    public SqlCursorLoader buildChildrenQuery(Context context, boolean includeCategories) {
        SqlQuery sql = new SqlQuery();
        // The column list comes from getProjection, which builds it on first use.
        sql.append("SELECT DISTINCT " + getProjection().joinNames() + " FROM event_type");

        // Children come through the parent-child link table. The category joins are LEFT, so
        // uncategorized children stay listed.
        sql.append(" JOIN event_type_event_type_links ON event_type.serial=event_type_event_type_links.event_type_child");
        sql.append(" LEFT JOIN event_type_event_type_category_links ON event_type.serial=event_type_event_type_category_links.event_type");
        sql.append(" LEFT JOIN event_type_category ON event_type_category.serial=event_type_event_type_category_links.event_type_category");

        sql.append(" WHERE event_type_event_type_links.event_type_parent = ? ");

        sql.append(" GROUP BY event_type.serial");

        sql.append(" ORDER BY ");
        // Grouped lists sort by category first, so each group's rows are contiguous; names then
        // sort case-insensitively.
        if (includeCategories) {
            sql.append("event_type_category.sort_order, event_type_event_type_category_links.group_name, event_type_category.name, ");
        }
        sql.append("event_type.sort_order, event_type.name_index COLLATE NOCASE, event_type.name COLLATE NOCASE");
        sql.addArg(Long.toString(this.getSerial()));

        return new SqlCursorLoader(context, sql);
    }

	@Override
	public String getTableName() {
		return "event_type";
	}

	@Override
	public String getExtensionTableName() {
		return "et";
	}
	
	@Override
	public String getTypeName() {
		return "event_type";
	}

}
