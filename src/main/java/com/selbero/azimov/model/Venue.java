/*
 * Models a venue row from the "venue" table. Static builders assemble SqlQuery text for venue
 * lists, explicit serial sets and the map filter, then wrap it in SqlCursorLoader. Instance
 * getters either call ensureLoaded, which runs load() so that VenueCursorReader fills name,
 * street, coordinates and picture texts, or read single columns through DataObject helpers. The
 * map filter starts from "WHERE 1" and adds region, parent, category, favorites, day window, zoom
 * and bounds conditions, each beginning with AND. When fallthrough is configured, submitLoad can
 * load a same-named EventType instead of the venue.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.selbero.azimov.Controller;

import java.util.Date;
import java.util.Set;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteException;

import app.config.AppConfig;
import app.engagement.EventFavorites;
import app.engagement.FavoritesStore;
import app.engagement.VenueSyncStore;
import app.screens2.VenueFilterFragment;
import app.util.AppLog;
import app.util.CursorUtil;
import app.util.SqlCursorLoader;
import app.util.SqlQuery;
import app.util.SqliteDB;
import app.config.SemanticStrings;
import app.model.types.AllowedState;

/**
 * Venue entity backed by the "venue" table, with static builders for the venue list, set and
 * map-filter queries. Coordinates and street are filled lazily through load(); other fields are
 * read through the DataObject string and extension helpers.
 */
public class Venue extends DataObject {
    /**
     * Null until load() has run; getters call ensureLoaded before reading them, so direct field
     * reads are only meaningful after loading.
     */
    Double latitude;
    Double longitude;
    String street;

    /**
     * The first %s sits after the column list and the second after "FROM venue", so callers can
     * inject extra columns and joins. ?1 is the venue serial. Column positions 0 to 5 must stay in
     * step with the indices read in VenueCursorReader.fillFromCursor.
     */
    private String venueQueryTemplate = "SELECT name, address_street, gps_lat, gps_long, " +
        "picture_url, picture_big_url %s  FROM venue %s WHERE serial = ?1";

    public Venue(long serial) {
        super(serial);
    }

    /**
     * A venueCategoryId of -1 lists only top-level venues; any other id lists venues in that
     * category, ordered by name.
     */
    public static SqlCursorLoader createVenueListLoader(Context context, long venueCategoryId) {
        final SqlQuery query = new SqlQuery();
        query.append("SELECT serial as _id FROM venue");

        if (venueCategoryId != -1L) {
            final SqliteDB db = DatabaseAccess.getDatabaseWrapper();

            // The link table is used only when it exists and has at least one row. Otherwise the
            // single venue_category_ref column decides membership, so a database without links
            // still filters by category.
            final boolean hasVenueVenueCategoryLink = SqliteDB.tableExistsCached(db, "venue_venue_category_links");
            final boolean hasConnections = hasVenueVenueCategoryLink && (db.count("venue_venue_category_links") > 0);
            if (!hasVenueVenueCategoryLink || !hasConnections) {
                // no link table entries, fall back to the venue_category_ref field
                query.append(" WHERE venue_category_ref=?");
                query.addArg(String.valueOf(venueCategoryId));
            } else {
                // use the venue to venue category link table
                query.append(" JOIN venue_venue_category_links ON venue_venue_category_links.venue=venue.serial");
                query.append(" WHERE venue_venue_category_links.venue_category=?");
                query.addArg(String.valueOf(venueCategoryId));
            }
        } else { // if showing top level, then only load top level ones
            // A null parent_ref counts as top level the same way as 0.
            query.append(" WHERE (parent_ref=0 OR parent_ref IS NULL) ");
        }

        // Every branch above has already opened a WHERE clause, so appending with AND is always
        // valid here.
        if (SqliteDB.fieldExists("venue", "show_whatson")) {
            query.append(" AND show_whatson = 1");
        }

        query.append(" ORDER BY name");



        return new SqlCursorLoader(context, query);
    }

    /**
     * The serials are joined into the IN list as plain numbers, e.g. {4, 9} gives "IN (4,9)". A
     * null set produces "IN ()", which SQLite accepts and which matches no row.
     */
    public static SqlCursorLoader createVenueSetLoader(Context context, Set<Long> serials) {
        final SqlQuery query = new SqlQuery();
        query.append("SELECT serial as _id FROM venue WHERE serial IN (" +
            (serials == null ? "" :TextUtils.join(",", serials)) + ")");
        query.append(" ORDER BY name");
        return new SqlCursorLoader(context, query);
    }

    public static boolean canShowOnMap(Double latitude, Double longitude, String address) {
        return Venue.toLatLng(latitude, longitude) != null && !TextUtils.isEmpty(address);
    }

    /**
     * A coordinate of exactly 0.0 is treated as unset, so a venue with latitude 0.0 or longitude
     * 0.0 has no LatLng and canShowOnMap returns false for it.
     */
    public static LatLng toLatLng(Double latitude, Double longitude) {
        if (latitude == null || longitude == null || latitude == 0.0 || longitude == 0.0) {
            return null;
        }

        return new LatLng(latitude, longitude);
    }

    public static SqlCursorLoader createFilteredVenueLoader(Context context, Date schedule, long region,
                                                            float currentZoom, LatLngBounds bounds) {
        final SqlQuery query = buildVenueFilterQuery(context, schedule, region, currentZoom, bounds);
        return new SqlCursorLoader(context, query);
    }

    /**
     * A region of -1 means no region constraint, and a null schedule or null bounds skips that
     * filter. DISTINCT collapses the duplicate venue rows that the event and event_type joins can
     * create.
     */
    public static SqlQuery buildVenueFilterQuery(Context context, Date schedule, long region,
       Float currentZoom, LatLngBounds bounds) {

        final SqlQuery query = new SqlQuery();
        query.append("SELECT DISTINCT(v.serial) AS venue FROM venue v");

        // join to events if schedule set
        if (schedule != null) {
            // Alias e is shared by the schedule and favorites filters, so it is joined at most
            // once.
            query.append(" LEFT JOIN event e ON e.venue=v.serial");
        }

        if (region != -1L) {
            query.append(" JOIN venue_map_region_links vmrl ON vmrl.venue=v.serial");
        }

        // join events and event types if the favorites filter is on
        final boolean favOn = VenueFilterFragment.isFavoritesFilterOn();
        if (favOn) {
            if (schedule == null) {
                // LEFT joins keep venues with no events or event types, so a venue marked as a
                // favorite on its own still passes.
                query.append(" LEFT JOIN event e ON e.venue=v.serial");
            }

            query.append(" LEFT JOIN event_type et ON et.venue_ref=v.serial");
        }

        // "WHERE 1" is always true, which lets every later condition start with AND whatever
        // combination is active.
        query.append(" WHERE 1");

        // add region filtering
        if (region != -1L) {
            query.append(" AND vmrl.map_region=" + region);
        }

        // for standard maps only keep top level venues,
        // ie filter out sub venues
        if (!MapRegion.isOceanMapRegion(region)) {
            // Sub-venues are dropped except on ocean map regions. IFNULL maps a null parent_ref to
            // 0, and an empty-string parent_ref also counts as top level.
            query.append(" AND (IFNULL(v.parent_ref,0) == 0 OR v.parent_ref == '')");
        }

        // add category filtering
        query.append(buildCategoryFilter(context));

        // add in venue favorites
        if (favOn) {
            // A venue passes when it is a favorite itself, when any of its events is a favorite,
            // or when an event type at it is among the active favorites.
            String favVenueCodition = "";

            favVenueCodition += "( ";
            // fav venue
            favVenueCodition += "v.serial IN (" + VenueSyncStore.getSelectSql() + ") ";

            // fav event
            favVenueCodition += " OR e.serial IN (" + EventFavorites.getSelectSql() + ") ";

            // fav event type
            favVenueCodition += " OR et.serial IN (" + FavoritesStore.getActiveSerials() + ") ";
            favVenueCodition += ")";

            query.append(" AND " + favVenueCodition);
        }

        // add schedule filtering
        if (schedule != null) {
            // The (DateTime >= Start of date) && (DateTime < Start of next date) version
            query.append(" AND e.time_start >= ?1 AND e.time_start < ?2");
            // The two arguments bind to ?1 and ?2 in the order added. The window runs from the
            // schedule instant up to but excluding 24 hours later: a schedule at midnight of day D
            // matches events starting on day D.
            query.addArg(SqliteDB.formatDate(schedule));
            query.addArg(SqliteDB.formatDate(new Date(schedule.getTime() + 86400000L)));
        }

        if (currentZoom != null) {
            // Empty-string zoom limits are turned into null, then default to 0 and 23. Example: at
            // zoom 15, min_zoom '' becomes 0 (0 <= 15 passes), but max_zoom 12 fails 12 >= 15, so
            // the venue is excluded.
            query.append(" AND IFNULL(CASE v.min_zoom WHEN '' THEN null ELSE v.min_zoom END, 0) <=" +
                currentZoom + " AND IFNULL(CASE v.max_zoom WHEN '' THEN null ELSE v.max_zoom END, 23) >=" +
                currentZoom);
        }

        if (bounds != null) {
            // Keeps venues whose stored coordinates fall inside the visible rectangle, with every
            // edge inclusive.
            query.append(" AND v.gps_long >= " + bounds.southwest.longitude +
                " AND v.gps_long <= " + bounds.northeast.longitude +
                " AND v.gps_lat >= " + bounds.southwest.latitude +
                " AND v.gps_lat <= " + bounds.northeast.latitude);
        }

        if (SqliteDB.fieldExists("venue", "show_whatson")) {
            query.append(" AND show_whatson = 1");
        }


        return query;
    }

    /**
     * Example: selected ids 3 and 7 give " AND (  v.venue_category_ref=3  OR
     * v.venue_category_ref=7  ) ". With no selection it returns an empty string, so no category
     * constraint is added. The alias v matches the one in buildVenueFilterQuery.
     */
    public static String buildCategoryFilter(Context context) {
        String   newFilters = "";
        for (Long categoryId : VenueCategory.getSelectedIds(context)) {
            if (!newFilters.equals("")) {
                newFilters += " OR ";
            }

            newFilters += " v.venue_category_ref=" + categoryId + " ";
        }

        if (!newFilters.equals("")) {
            newFilters = " AND ( " + newFilters + " ) ";
        }
        AppLog.info("Venue", "Filters=" + newFilters);

        return newFilters;
    }

    /**
     * Null is the default returned when no value is found for the serial.
     */
    public static String getOriginalSerial(long venueSerial) {
        return getStringPrefWithDefault(
            "SELECT original_serial FROM venue WHERE serial = '" + venueSerial + "'", null
        );
    }

    public static long lookupSerial(String serial) {
        return findSerialByOriginal("venue", serial);
    }

    public static String getDefaultVenueLabel() {
        return SemanticStrings.getVenueNameFallback();
    }

    /**
     * Getter for latitude property
     *
     * @return Latitude property
     */
    public Double getLatitude() {
        ensureLoaded();
        return this.latitude;
    }

    /**
     * Getter for longitude property
     *
     * @return Longitude property
     */
    public Double getLongitude() {
        ensureLoaded();
        return this.longitude;
    }

    /**
     * True only when both coordinates are non-null and non-zero and the assembled address is
     * non-empty.
     */
    public boolean hasLocationAndAddress() {
        return (Venue.canShowOnMap(getLatitude(), getLongitude(), this.buildFullAddress()));
    }

    /**
     * Checks if the venue has an associated floorplan
     * @param context Context
     * @return True if this venue has an associated floor plan, otherwise false.
     */
    public boolean hasFloorplan(final Context context) {
        // The column may be absent from the schema, so its presence is checked before reading
        // is_floorplan. A missing value reads as 0, which means no floorplan.
        boolean floorplanFieldExists = SqliteDB.fieldExistsOn(DatabaseAccess.getDatabaseWrapper(), "venue", "is_floorplan");

        return (floorplanFieldExists && getIntExtension("is_floorplan", 0) > 0);
    }

    /**
     * Getter for latlng property
     *
     * @return latlng property
     */
    public LatLng getLatLng() {
        ensureLoaded();

        return Venue.toLatLng(this.latitude, this.longitude);
    }

    /**
     * Returns null for a missing, empty or unparsable value: "18" gives 18.0f, while "abc" gives
     * null.
     */
    public Float getMaxZoom() {
        String maxZoom = getString3("max_zoom");
        if (!TextUtils.isEmpty(maxZoom)) {
            try {
                return Float.parseFloat(maxZoom);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    public String getPinPictureUrl() {
        return getString3("pin_picture_url");
    }

    /**
     * Returns a serial only when exactly one event type references this venue. It returns 0 when
     * there are none, when there are several, or when the query throws, which is logged.
     */
    public long getRelatedIndexSerial() {
        long relatedIndexSerial = 0;
        try {
            String query = "SELECT et.serial FROM event_type et JOIN venue v ON et.venue_ref=v.serial WHERE v.serial=" + getSerial();

            Cursor c = DatabaseAccess.getDatabaseWrapper().rawQuery(query);
            if (c.getCount() == 1) {
                c.moveToFirst();
                relatedIndexSerial = c.getLong(0);
            }

            c.close();
        } catch (Throwable ex) {
            AppLog.error("Venue.relatedIndexSerial()", ex.toString());
        }

        return relatedIndexSerial;
    }

    /**
     * Any failure building the loader is logged and replaced by an empty loader, so callers always
     * get a usable loader.
     */
    public final SqlCursorLoader getSubvenuesCursorLoader(Context context) {
        try {
            return new SqlCursorLoader(context,
                DatabaseAccess.getDatabaseWrapper().getDatabase(),
                getSubvenuesQuery(), new String[]{String.valueOf(getSerial())});
        } catch (Throwable ex) {
            AppLog.error("Venue.subvenuesCursorLoader()", ex.toString());
        }

        return SqlCursorLoader.createEmpty(context);
    }

    /**
     * The -1d default is truncated by intValue, so -1 comes back when no category value is
     * available.
     */
    public int getVenueCategoryRef() {
        return   getDoublePref(
            "SELECT venue_category_ref FROM venue WHERE serial = " + getSerial(),-1d).intValue();
    }

    @Override
    public boolean isPinned() {
        return VenueSyncStore.isPinned(Controller.getAppContext(), serial);
    }

    @Override
    public int getOptionCount(Context context, int optionId) {
        return VenueSyncStore.getOptionCount(context, this, optionId);
    }

    @Override
    protected final void load() {
        // Both template slots are left empty, so only the six base columns are read.
        String query = String.format(venueQueryTemplate,"","");
        new VenueCursorReader(query).hydrate(this);
    }

     @Override
     public void submitLoad() {
        // load event type instead of venue
        if (AppConfig.isVenueFallthroughToEventType()) {
            // Fallthrough applies only when a single related event type exists (serial > 0) and
            // its name equals this venue's name. In that case the event type is loaded and the
            // venue's own submitLoad is skipped.
            long relatedIndexSerial = getRelatedIndexSerial();
            DataObject t = new EventType(relatedIndexSerial);
            // check if venue has related index
            if (relatedIndexSerial > 0 && name().equals(t.name())) {
                t.submitLoad();
                return;
            }
        }

        super.submitLoad();
    }

    @Override
    public void onStart(Context context) {
        VenueSyncStore.onVenueStart(serial);
    }

    @Override
    public void onStop(Context context) {
        VenueSyncStore.onVenueStop(this);
    }

    @Override
    public String getSubtitle() {
        return this.getStringOrDefault("subtitle", "");
    }

    /**
     * Used to create full address for display.
     *
     * @return Full address.
     */
    public final String buildFullAddress() {
        // The address getters return "" rather than null, so the equals checks and the
        // StringBuilder seed never see null.
        String addressStreet = getStreet();
        String city = getCity();
        String province = getProvince();
        String country = getCountry();
        String zipCode = getZipCode();

        StringBuilder addressBuilder = new StringBuilder(addressStreet);

        // Example: street "1 Main", city "Springfield", no province, country "US", no zip gives "1
        // Main\nSpringfield\nUS". A line is added only if a part exists, and ", " appears only
        // when both parts of a pair are present.
        if ((!city.equals("")) || (!province.equals(""))) {
            if (!addressStreet.equals("") ) {
                addressBuilder.append("\n");
            }

            if (!city.equals("") && !province.equals(""))
                addressBuilder.append(city).append(", ").append(province);
            else {
                addressBuilder.append(city).append(province);
            }
        }

        if ((!country.equals("")) || !zipCode.equals("")) {
            // The newline depends on the whole builder, so the country line does not start with a
            // blank line when street and city are both empty.
            if (!addressBuilder.toString().equals("")) {
                addressBuilder.append("\n");
            }

            if (!country.equals("") && !zipCode.equals("")) {
                addressBuilder.append(country).append(", ").append(zipCode);
            } else
                addressBuilder.append(country).append(zipCode);
        }

        return addressBuilder.toString();
    }

    @Override
    public String getDescription() {
        return "/venue";
    }

    /**
     * Used to get the city of the Venue's address.
     *
     * @return Returns the current venues city
     */
    public String getCity() {
        return this.getStringOrDefault("address_city", "");
    }

    @Override
    public String getTableName() {
        return "venue";
    }

    @Override
    public String getEntityName() {
        return "venue";
    }

    @Override
    public String getExtensionTableName() {
        return "v";
    }

    public String getCountry() {
        return this.getStringOrDefault("address_country", "");
    }

    public String getProvince() {
        return this.getStringOrDefault("address_province", "");
    }

    public String getZipCode() {
        return this.getStringOrDefault("address_zip", "");
    }

    /**
     * Used to return the venues Street Name
     *
     * @return Returns the current venues street name
     */
    public String getStreet() {
        this.ensureLoaded();

        return ((this.street == null) ? "" : this.street);
    }

    /**
     * With includeSubvenues set, events of direct children are counted as well, one level deep.
     * Both placeholders take the same serial, hence the two-element argument array. COUNT yields
     * one row; a null database or a query error leaves the count at 0.
     */
    public final int countEvents(final boolean includeSubvenues) {
        int count = 0;
        final SqliteDB db = DatabaseAccess.getDatabaseWrapper();

        if (db != null) {
            String sql = "SELECT COUNT(e.serial) FROM event e " +
                "JOIN venue v ON e.venue=v.serial " +
                "WHERE v.serial=?";

            if (includeSubvenues) {
                sql = sql + " OR v.serial IN ( " +
                    "SELECT v_child.serial FROM venue v_child " +
                    "WHERE v_child.parent_ref=?)";
            }

            final String serial = String.valueOf(getSerial());
            final String[] arguments = includeSubvenues ? new String[]{serial, serial} : new String[]{serial};
            Cursor c = null;

            try {
                c = db.rawQueryArgs(sql, arguments);

                while (c.moveToNext()) {
                    count = c.getInt(0);
                }
            } catch (final SQLiteException | IllegalStateException ex) {
                AppLog.verbose("Venue", "nb_events: " + ex.toString());
            } finally {
                CursorUtil.closeQuietly(c);
            }
        }

        return count;
    }

    /**
     * The LEFT joins keep event types with no category link, and GROUP BY collapses the rows
     * produced by several category links into one per event type. The single argument is this
     * venue's serial.
     */
    public SqlCursorLoader createEventTypesLoader(Context context) {
       final SqlQuery query = new SqlQuery();
       query.append("SELECT DISTINCT " + EventType.getProjection().joinNames() + " FROM event_type");
       query.append(" LEFT JOIN event_type_event_type_category_links ON event_type.serial=event_type_event_type_category_links.event_type");
       query.append(" LEFT JOIN event_type_category ON event_type_category.serial=event_type_event_type_category_links.event_type_category");
       query.append(" WHERE event_type.venue_ref = ? ");
       query.append(" GROUP BY event_type.serial");
       query.append(" ORDER BY event_type_category.sort_order, event_type_event_type_category_links.group_name, event_type_category.name, event_type.sort_order, event_type.name COLLATE NOCASE");
       query.addArg(Long.toString(getSerial()));

       return new SqlCursorLoader(context, query);
    }

    public final SqlCursorLoader createEventsLoader(Context context) {
        final SqlQuery query = new SqlQuery();
        // The Allowed table is optional; its column and join are added only when the table exists,
        // so the projection matches the schema.
        boolean hasAllowed = SqliteDB.tableExistsCached(DatabaseAccess.getDatabaseWrapper(), "Allowed");
        String allowedColumn = hasAllowed ? ", allowed" : "";

        query.append("SELECT DISTINCT " + Event.getEventColumns().joinNames() + allowedColumn + " FROM event");
        query.append(" LEFT JOIN venue ON event.venue = venue.serial");
        query.append(" LEFT JOIN venue AS main_parent ON venue.venue_main_ref = main_parent.serial");

        // Without the left-join option these are inner joins, so only events linked to a category
        // with a non-empty background color are listed.
        if (AppConfig.isCategoryColorInScheduleEnabled()) {
			if (AppConfig.isCategoryColorLeftJoinAllowed())
				query.append(" LEFT");

			query.append(" JOIN event_event_category_links AS main_event_event_category_links ON main_event_event_category_links.event = event.serial");

            if (AppConfig.isCategoryColorLeftJoinAllowed())
                query.append(" LEFT");

			query.append(" JOIN event_category AS main_event_category ON main_event_category.serial = main_event_event_category_links.event_category AND main_event_category.background_color<>''");
        }

        if (hasAllowed) {
            query.append(" LEFT JOIN Allowed ON id = event.serial AND type = 'event'");
        }

        // For a floorplan venue the events of its child venues are listed instead of its own.
        if (hasFloorplan(context)) {
            query.append(" WHERE venue.parent_ref = ?");
        } else {
            query.append(" WHERE venue.serial = ?");
        }

        if (AppConfig.isVenueFilterWhatsOnShown()) {
            query.append(" AND event.show_whatson = 1 ");
        }

        if (hasAllowed) {
            // Events marked invisible are hidden. Events with no Allowed row have a null value and
            // are kept.
            query.append(" AND (allowed != " + AllowedState.invisible.getColumnValue() + " OR allowed IS NULL)");
        }

        query.append(" GROUP BY event.serial");
        query.append(" ORDER BY event.time_start");
        // Only one placeholder exists, so adding the argument before the LIMIT text does not
        // change the binding.
        query.addArg(Long.toString(getSerial()));
        query.append(" LIMIT " + AppConfig.getVenueEventsQueryLimit());

        return new SqlCursorLoader(context, query);
	}

    /**
     * Returns the serial of one event at this venue whose start and stop times enclose now, or -1
     * when there is none or the query fails. SQLite's datetime('now') gives the current UTC time
     * as text.
     */
    public long getCurrentEventSerial() {
        long serial = -1;
        try {
            Cursor c = DatabaseAccess.getDatabaseWrapper().rawQuery(
                "SELECT e.serial FROM event e " +
                    "JOIN venue v ON e.venue = v.serial " +
                    "AND e.time_start <= datetime('now') AND datetime('now') <= e.time_stop " +
                    "WHERE v.serial = " + getSerial() + " " +
                    "LIMIT 1"
            );
            if (c.moveToFirst()) {
                serial = c.getLong(0);
            }

            c.close();
        } catch (Exception ex) {
            AppLog.errorWithThrowable("Venue", "getCurrentEventSerial()", ex);
        }

        return serial;
    }

    /**
     * ?1 is bound to the venue serial by getSubvenuesCursorLoader. The order ignores case.
     */
    private String getSubvenuesQuery() {
        return
            "select serial as _id from venue where parent_ref = ?1 ORDER BY name COLLATE NOCASE";
    }

    /**
     * Reads venue data from an arbitrary cursor
     */
    private static class VenueCursorReader extends EntityCursorReader {

        protected VenueCursorReader(String query) {
            super(query);
        }

        @Override
        protected void fillFromCursor(DataObject e, Cursor c)
            throws SQLException {

            // Indices follow the column order in venueQueryTemplate. picture_url goes into
            // primaryText and picture_big_url into secondaryText.
            Venue v = (Venue) e;
            v.name = SqliteDB.getStringOrDefault(c, 0, null);
            v.street = SqliteDB.getStringOrDefault(c, 1, null);
            v.latitude = SqliteDB.getDouble(c, 2);
            v.longitude = SqliteDB.getDouble(c, 3);
            v.primaryText = SqliteDB.getStringOrDefault(c, 4, null);
            v.secondaryText = SqliteDB.getStringOrDefault(c, 5, null);

        }
    }
}
