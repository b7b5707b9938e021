/*
 * Reads map regions from the main database and exposes them as queries, cursors, loaders and
 * single values, with the selected region's serial kept in default preferences. Most lookups go
 * through newMapRegionQueryBySerial or newMapRegionQuery, which select the MAP_REGION_COLUMNS
 * list, keep only rows with show_main_map=1, and read cells by that list's positions.
 * prepareOverlays unpacks overlay archives bundled in the assets folder "overlays", matching each
 * file to a region's tiles_url, and guards the one-time copy with two preference flags; it can
 * also start tile downloads for every listed region. Selection falls back to the first listed
 * region when no serial is saved.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;

import net.sqlcipher.SQLException;

import app.config.AppConfig;
import app.screens2.TitleFragment;
import app.sync.MapTileDownloader;
import app.util.AppLog;
import app.util.AppUtil;
import app.util.NameList;
import app.util.CursorUtil;
import app.util.SqlCursorLoader;
import app.util.SqlQuery;
import app.util.SqliteDB;
import app.bus.EventBus;

/**
 * The Class MapRegion encapsulates map information for the venues.
 */
public class MapRegion extends DataObject {

    /**
     * The set of columns used by this model.
     */
    public static final NameList MAP_REGION_COLUMNS = new NameList( "map_region.serial _id",
                                                                        "map_region.name",
                                                                        "map_region.tiles_url",
                                                                        "map_region.gps_lat",
                                                                        "map_region.gps_long",
                                                                        "map_region.zoom_level",
                                                                        "map_region.show_main_map",
                                                                        "map_region.min_zoom",
                                                                        "map_region.max_zoom",
                                                                        "map_region.sort_order",
                                                                        "map_region.subtitle",
                                                                        "map_region.ocean_map",
                                                                        "map_region.is_deep_map",
                                                                        "map_region.deep_map_centre_id");

    public static SqlQuery newMapRegionQuery() {
        
        // Regions are ordered by sort_order, then name, then subtitle; this order decides which
        // region findFirstSerial picks.
        SqlQuery sql = new SqlQuery();

        sql.append("SELECT " + MAP_REGION_COLUMNS.joinNames() + " FROM map_region"
                + " WHERE map_region.show_main_map=1"
                + " ORDER BY map_region.sort_order, map_region.name, map_region.subtitle");
        
        return sql; 
    }
    
    public static String getTilesUrl(long serial) {
        // Returns null when no region shown on the main map has this serial.
        return MapRegion.getMapRegionString(serial, "tiles_url");
    }

    public static String getOverlayUrlFromPackagedName(String packagedName) {
        
        String overlayUrl = null;
        Cursor c = null;
       
        try {
            SqlQuery sqlQuery = new SqlQuery();
            // Matches any tiles_url containing the packaged name followed by a dot, and the first
            // row returned wins; for example "harbour" matches a url containing "harbour.zip".
            sqlQuery.append("SELECT tiles_url FROM map_region" +
          		" WHERE tiles_url LIKE '%" + packagedName + ".%'");

            c = DatabaseAccess.getDatabaseWrapper().rawQueryFrom(sqlQuery);

            if( c.moveToFirst() ) {
                overlayUrl = c.getString(0);
            }

        } catch( SQLException e ) {
            AppLog.debugWithError("MapRegion", "getOverlayUrlFromPackagedMapName", e);
        } finally {
            if( c != null ) {
                c.close();
            }
        }
        
        return overlayUrl;
    }
        
    /**
     * gets the map tiles url of the map region linked to a venue
     * 
     * @return the map tiles url
     */
    public static String getTilesUrlForVenue(long venueSerial) {

        // When the venue has no link, serial -1 is looked up, which gives null unless a shown
        // region has serial -1.
        return MapRegion.getTilesUrl(MapRegion.getMapRegionSerialFromVenue(venueSerial));
    }
    
    /**
     * @return true if map region is marked as an ocean map in the db
     */
    public static boolean isOceanMap() {
        // Uses the saved serial, or the first listed region when none is saved.
        return MapRegion.isOceanMapRegion(getSelectedSerial());
    }
    
    /**
     * @return true if map region is marked as an ocean map in the db
     */
    public static boolean isOceanMapRegion(long mapSerial) {
        // Only the exact string "1" counts; a null or any other value gives false.
        return "1".equals(MapRegion.getMapRegionString(mapSerial, "map_region.ocean_map"));
    }
    
    /**
     * Is map region packaged.
     *
     * @param context the context
     * @return whether map region is packaged
     */
    public static boolean isPackagedMapRegion(Context context, final String mapUrl) {
        
        boolean isPackaged = false;
        if (mapUrl != null) {
            
            final AssetManager assManager = context.getAssets();
            
            String[] files;
            
            try {
                String mapFilesPath = "overlays"; 
                files = assManager.list(mapFilesPath);
                
                // Each asset name has ".mp3" removed before lookup; the result is true if any
                // asset resolves to exactly mapUrl, and all files are scanned either way.
                for (String file : files) {
                    final String overlayUrl = 
                            MapRegion.getOverlayUrlFromPackagedName(file.replace(".mp3", ""));
                    
                    if (!TextUtils.isEmpty(overlayUrl) && overlayUrl.equals(mapUrl)) {
                        isPackaged = true;
                    }
                }
                
            } catch (IOException e) {
                AppLog.debugWithError("MapRegion.isMapRegionPackaged()", 
                        "Failed to check assets overlays", e);
            }
        }

        return isPackaged;
    }
    
    public static void prepareOverlays(Context context) {
        // Nothing is copied or downloaded on devices without OpenGL ES 2 support.
        if (!AppUtil.supportsOpenGlEs2(context)) {
            return;
        }

        if (AppConfig.isMapsPackagedUsed()) {
            // The copying flag keeps a second call from starting while a copy is under way, and
            // the copied flag makes the copy run only once.
            if (!isOverlaysCopied() && !isOverlaysCopying()) {
                setOverlaysCopying(true);
                final AssetManager assManager = context.getAssets();
                
                try {
                    String mapFilesPath = "overlays"; 
                    String[] files = assManager.list(mapFilesPath);
                    
                    for (String file : files) {
                        final String overlayUrl = 
                                MapRegion.getOverlayUrlFromPackagedName(file.replace(".mp3", ""));
                        
                        // Assets that match no region are skipped; each matched archive is
                        // unzipped for that region's url, and a MapRefreshEvent carrying the url
                        // is posted.
                        if (!TextUtils.isEmpty(overlayUrl)) {
                            InputStream inputStream = assManager.open(mapFilesPath + "/" + file);
                            MapTileDownloader.unzipFile(context, inputStream, 0L, null, overlayUrl); 
                            
                            EventBus.post(new TitleFragment.MapRefreshEvent(overlayUrl));
                        }
                    }
                    
                } catch (IOException e) {
                    AppLog.debugWithError("MapRegion.copyOverlaysToDevice()", 
                            "Failed to copy assets overlays", e);
                }
                
                // Both flags are written after the loop even when an IOException stopped it, so
                // later calls skip the copy.
                setOverlaysCopying(false);
                markOverlaysCopied();
            }
        }
        
        // download the tiles of all map regions
        if (AppConfig.isMapsAllOverlaysDownloaded()) {
            try {
                Cursor cursor = MapRegion.getMapRegionsCursor();
                if (cursor != null) {
                    try {
                        while (cursor.moveToNext()) {
                            // The column is looked up by its full name "map_region.tiles_url"; any
                            // failure is logged only at verbose level and ends the remaining
                            // downloads.
                            MapTileDownloader.downloadTiles(context, cursor.getString(cursor.getColumnIndexOrThrow("map_region.tiles_url")), null);
                        }
                    } finally {
                        cursor.close();
                    }
                }
            } catch (Exception e) {
                AppLog.verbose("MapRegion", "Error in prepareMapTiles");
            }
        }
    }
    
    /**
     * save current map region serial
     *  
     * @param mapRegionSerial map region serial
     */
    public static void saveMapRegionSerial(long mapRegionSerial) {
        // A value stored here takes precedence over the first-region fallback in
        // getSelectedSerial.
        PreferencesStore.getDefaultPreferences().putLong("map_region_serial", mapRegionSerial);
    }
    
    private static void markOverlaysCopied() {
        PreferencesStore.getDefaultPreferences().putBoolean("com.selbero.azimov.model.Model.PREF_OVERLAY_FILES_COPIED", true);
    }
    
    private static void setOverlaysCopying(boolean flag) {
        PreferencesStore.getDefaultPreferences().putBoolean("com.selbero.azimov.model.Model.PREF_OVERLAY_FILES_COPYING", flag);
    }
    
    private static boolean isOverlaysCopied() {
        return PreferencesStore.getDefaultPreferences().getBoolean("com.selbero.azimov.model.Model.PREF_OVERLAY_FILES_COPIED", false);
    }
    
    public static boolean isOverlaysCopying() {
        return PreferencesStore.getDefaultPreferences().getBoolean("com.selbero.azimov.model.Model.PREF_OVERLAY_FILES_COPYING", false);
    }
    
    /**
     * Count of map regions.
     *
     * @return the count
     */
    public static int getCount2() {
        Cursor cursor = MapRegion.getMapRegionsCursor();
        // The count includes only regions with show_main_map=1.
        int returnCount =  cursor.getCount();
        cursor.close();
        return returnCount;
    }
    
    /**
     * Gets the display name.
     *
     * @return the display name
     */
    public static String getDisplayName() {
        long selectedMapRegion = MapRegion.getSelectedSerial();
        
        String name = getMapRegionString(selectedMapRegion, "name");
        String subtitle = getMapRegionString(selectedMapRegion, "subtitle");
        
        // Example: name "North" and subtitle "Deck 2" give "North – Deck 2" with an en dash; an
        // empty or null subtitle gives the name alone.
        if (!TextUtils.isEmpty(subtitle))
            return name + " " + "\u2013" + " " + subtitle;
        else
            return name;
    }
    
    /**
     * get selected map region serial
     */
    public static long getSelectedSerial() {
        long mapRegionSerial;
        // contains is checked first so that an absent key falls back to the first region, while a
        // saved value is used as is even if that region is no longer shown.
        if (PreferencesStore.getDefaultPreferences().contains("map_region_serial")) {
            mapRegionSerial = PreferencesStore.getDefaultPreferences().getLong("map_region_serial", 0L);
        } else {
            // Nothing is saved here, so the fallback is recomputed on each call.
            mapRegionSerial = findFirstSerial();
        }
        
        return mapRegionSerial;
    }
    
    /**
     * get current map region url
     */
    public static String getSelectedTilesUrl() {        
       return getTilesUrl(getSelectedSerial());
    }
    
    /**
     * find serial of the first map region in a cursor
     */
    public static long findFirstSerial() {
        long mapRegionSerial;
         
        Cursor c = MapRegion.getMapRegionsCursor();
        if (c != null) {
            if (c.moveToFirst()) {
                // Reads the _id position from MAP_REGION_COLUMNS, the same list the SELECT is
                // built from, so the index lines up with the cursor.
                mapRegionSerial  =  c.getLong(MAP_REGION_COLUMNS.indexOfName("_id"));
            } else {
                // -1 when no region is shown or the cursor could not be made.
                mapRegionSerial = -1L;
            }
            
            c.close();
        } else {
            mapRegionSerial = -1L;
        }
        
        return mapRegionSerial;
    }
    
    /**
     * get cursor related to map_region table
     * 
     * @return selected cursor
     */
    public static Cursor getMapRegionCursor(long serial) {
        Cursor cursor = null;
        try {
            SqlQuery sqlQuery = newMapRegionQueryBySerial(serial);
            
            // Returns null if the query throws SQLException, so callers must check.
            cursor = DatabaseAccess.getDatabaseWrapper().rawQueryFrom(sqlQuery);
        } catch (SQLException e) {
            AppLog.debugWithError("MapRegion", "getMapRegionCursor", e);
        }
        return cursor;
    }
    
    public static String getVenueMapRegionQuery(long venueSerial) {
        // Returns plain SQL text with venueSerial inlined rather than a SqlQuery; a venue linked
        // to several shown regions yields several rows.
        return "SELECT " + MAP_REGION_COLUMNS.joinNames() + " FROM map_region" +
                " JOIN " +
                " venue_map_region_links ON venue_map_region_links.map_region = serial" +
                " WHERE map_region.show_main_map=1" +
                " AND " +
                " venue_map_region_links.venue = " + venueSerial;
    }
    
    public static SqlQuery newMapRegionQueryBySerial(long serial) {
        SqlQuery sql = new SqlQuery();

        // The serial filter is combined with show_main_map=1, so a region hidden from the main map
        // is not found by serial either.
        sql.append("SELECT " + MAP_REGION_COLUMNS.joinNames() + " FROM map_region" + 
                " WHERE map_region.show_main_map=1" + 
          		" AND serial=" + serial);           
          

        return sql;
    }
    
    /**
     * gets the map serial that corresponds with the given venue.
     * 
     * @return the map region serial, or -1 if there is none
     */
    public static long getMapRegionSerialFromVenue(long venueSerial) {
        // Stays -1 when there is no database wrapper, no link row, or the query throws; with
        // several links, the first row returned is used.
        long mapRegionSerial = -1L;

        SqliteDB db = DatabaseAccess.getDatabaseWrapper();
        
        if( db != null) {

            Cursor c = null;
            
            try {
    
                c =
                        db.rawQuery("SELECT map_region FROM venue_map_region_links WHERE venue="
                                + venueSerial);
    
                if( c != null && c.moveToFirst() ) {
                    mapRegionSerial = c.getLong(0);
                }
            } catch( SQLException se ) {
                AppLog.debugWithError("MapRegion", "getMapRegionSerialFromVenueSerial", se);
            } finally {
                CursorUtil.closeQuietly(c);
            }
        }
        
        return mapRegionSerial;
    }
    
    /**
     * gets the requested map info based on its serial
     * 
     * @param column
     * @return the value of the column, or null
     */
    public static String getMapRegionString(long mapSerial, String column) {
        String returnString = null;
        // only query columns that belong to this model
        if (MAP_REGION_COLUMNS.indexOfName(column) > -1) {
            Cursor c = null;
            try {
                SqlQuery sqlQuery = MapRegion.newMapRegionQueryBySerial(mapSerial);

                c = DatabaseAccess.getDatabaseWrapper().rawQueryFrom(sqlQuery);
                if( c.moveToFirst() ) {
                    // Reads the value as a string whatever its stored type, so ocean_map comes
                    // back as text such as "1".
                    returnString =c.getString(MAP_REGION_COLUMNS.indexOfName(column));
                }

            } catch( SQLException se ) {
                AppLog.debugWithError("MapRegion", "getMapRegionString", se);
            } finally {
                if( c != null ) {
                    c.close();
                }
            }
        }
        return returnString;
    }
    
    /**
     * gets a set of venue map info from the database as a Cursor
     * @return the cursor of map objects
     */
    public static Cursor getMapRegionsCursor() {
        Cursor c = null;

        try {
            SqlQuery sqlQuery = MapRegion.newMapRegionQuery();

            // Passes the bare SQL string through rawQuery, which is enough because
            // newMapRegionQuery binds no arguments.
            c = DatabaseAccess.getDatabaseWrapper().rawQuery(sqlQuery.getSql());

        } catch( SQLException e ) {
            AppLog.debugWithError("MapRegion", "getMapRegionsCursor", e);
        }
        
        return c;
    }
    
    /**
     * gets a SqlCursorLoader with all the venue maps
     * 
     * @return the venue maps cursor loader
     */
    public static SqlCursorLoader getMapRegionsList(Context context) {
        SqlQuery sqlQuery = MapRegion.newMapRegionQuery();
         
        // The loader is built from the query alone, with no database passed in.
        SqlCursorLoader loader = new SqlCursorLoader(context, sqlQuery);
        
        return loader;
    }

    @Override
    public String getTableName() {
        return "map_region";
    }

    // not supported for map regions
    @Override
    protected void load() {
        // Any call fails with AbstractMethodError; region data is read through the static methods
        // instead.
        throw new AbstractMethodError();
    }
    
}
