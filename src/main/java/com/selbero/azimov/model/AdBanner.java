/*
 * Represents one advertising banner row that is read lazily. getBannersForPage picks the ad page
 * for a screen and returns banners that hold only their serial. When ensureLoaded triggers load,
 * the loader fills in name, link and picture URL from advertising_banners. sync then turns a
 * banner into a bitmap for a target: it starts an ImageLoader request on the orientation-specific
 * URL, or, when no URL is found, hands over a stored picture column instead.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import net.sqlcipher.SQLException;

import app.events.Nav;
import app.screens2.AttendeeListFragment;
import app.screens2.BaseLocationFragment;
import app.screens2.BaseNavFragment;
import app.screens2.BaseNavFragment2;
import app.screens2.EventCategoryFragment;
import app.screens2.AdListFragment;
import app.screens2.IndexListFragment;
import app.screens2.SerialCategoryFragment;
import app.screens2.SessionListFragment;
import app.screens2.VenueCategoryFragment;
import app.util.FileCache.BitmapCallback;
import app.util.ImageLoader;
import app.util.AppLog;
import app.util.SqliteDB;

/**
 * Ad banner backed by the 'advertising_banners' table.
 */
public final class AdBanner extends DataObject implements Syncable {

    /**
     * Reads one banner whose serial is bound to ?1. The column order of this SELECT fixes the
     * cursor indexes used in fillFromCursor, so adding or reordering columns means shifting both.
     */
    private static final DataObject.EntityCursorReader loader
            = new DataObject.EntityCursorReader(
            "SELECT text, sponsor, link_url, time_start, time_stop, gps_lat, gps_long, picture_url  FROM advertising_banners WHERE serial = ?1") {
        @Override
        protected void fillFromCursor(DataObject b, Cursor c) throws SQLException {
            AdBanner ad = (AdBanner) b;
            ad.name = SqliteDB.getStringOrDefault(c, 0, null);
            SqliteDB.getStringOrDefault(c, 1, null);
            ad.link = SqliteDB.getStringOrDefault(c, 2, null);
            SqliteDB.getDate(c, 3);
            SqliteDB.getDate(c, 4);
            SqliteDB.getDouble(c, 5);
            SqliteDB.getDouble(c, 6);
            // picture_url goes into primaryText with an empty-string default, and getImageUrl
            // returns it as the banner URL whenever primaryText is not null.
            ad.primaryText = SqliteDB.getStringOrDefault(c, 7, "");
        }
    };
    /**
     * Link URL from the link_url column; only the loader sets it, and getKey reads it.
     */
    String link;

    public AdBanner(long serial) {
        super(serial);
    }

    /**
     * Adds all banners for a page to a list. Uses the advertising links table
     */
    public static ArrayList<Syncable> getBannersForPage(Context context, Fragment fragment) {
        ArrayList<Syncable> result = new ArrayList<>();

        try {
            // Stays empty when neither navigation supplies an ad page nor the fragment matches a
            // default type below; the query then runs with page bound to an empty string.
            String page = "";
            // BaseNavFragment2 is checked first, so a fragment matching both types uses
            // parseNavigation.
            if( fragment instanceof BaseNavFragment2 ) {
                Nav nav = ((BaseNavFragment2) fragment).parseNavigation();
                if( nav != null ) {
                    page = nav.getAdPage();
                }
            }
            else if( fragment instanceof BaseNavFragment ) {
                Nav nav = ((BaseNavFragment) fragment).getNavigation();
                if( nav != null ) {
                    page = nav.getAdPage();
                }
            }

            // Type defaults apply only when navigation gave no page or an empty one; the first
            // matching instanceof wins for fragments that extend more than one listed class.
            if( TextUtils.isEmpty(page) ) {
                // default
                if( fragment instanceof SessionListFragment ) {
                    page = "events_az";
                }
                else if( fragment instanceof EventCategoryFragment ) {
                    page = "event_categories";
                }
                else if( fragment instanceof SerialCategoryFragment ) {
                    page = "index_categories";
                }
                else if( fragment instanceof IndexListFragment ) {
                    page = "indexes";
                }
                else if( fragment instanceof BaseLocationFragment ) {
                    page = "venues";
                }
                else if( fragment instanceof VenueCategoryFragment ) {
                    page = "venue_categories";
                }
                else if( fragment instanceof AttendeeListFragment ) {
                    page = "attendees";
                }
                else if( fragment instanceof AdListFragment ) {
                    page = "favorites";
                }
            }

            String query;
            // Ordering by sort_order happens only when that column exists, so databases without it
            // still return banners, ordered by serial instead.
            if( SqliteDB.fieldExistsOn(DatabaseAccess.getDatabaseWrapper(), "advertising_banners", "sort_order") ) {
                query = "SELECT serial FROM advertising_banners " +
                        " JOIN advertising_links ON serial = serial_ref AND page = ? " +
                        "WHERE ad_type LIKE ?" +
                        " ORDER BY sort_order";
            }
            else {
                query = "SELECT serial FROM advertising_banners " +
                        " JOIN advertising_links ON serial = serial_ref AND page = ? " +
                        "WHERE ad_type LIKE ?" +
                        " ORDER BY serial";
            }
            // The first argument binds page in the join and the second binds LIKE; with no
            // wildcards, 'banner' matches only an ad_type equal to banner, ignoring ASCII case
            // under SQLite's LIKE.
            Cursor cursor = DatabaseAccess
                    .getDatabaseWrapper()
                    .rawQueryArgs(
                            query
                            , new String[]{page, "banner"});

            if( cursor != null ) {
                // for each ad
                while( cursor.moveToNext() ) {
                    // Each row becomes an unloaded banner whose int serial widens to long; its
                    // other fields are fetched later by load.
                    result.add(new AdBanner(cursor.getInt(0)));
                }
                cursor.close();
            }
        }
        catch( Throwable e ) {
            // Any failure, including a missing table, is logged and the banners collected so far
            // are returned, so callers get a list rather than an exception.
            AppLog.errorWithThrowable("Ad", "getBannersForPage()", e);
        }

        return result;
    }

    /**
     * @return the banner's link url
     */
    @Override
    public String getKey() {
        // ensureLoaded fills link from the loader before it is read; the key is null when link_url
        // is NULL.
        ensureLoaded();
        return link;
    }

    @Override
    public void sync(Context context, boolean landscape, boolean dual, BitmapCallback target) {
        String imageUrl = getImageUrl(landscape, dual);
        // With an empty URL, the expression passed to getImage2 picks a stored picture by layout.
        // Dual landscape uses picture_landscape_dual, falling back to picture. Plain landscape
        // tries picture_landscape_full, then picture_ipad, then picture. Portrait uses picture.
        if( TextUtils.isEmpty(imageUrl) ) {
            // no url: load the picture column instead
            target.onBitmap(null, getImage2(landscape ? dual ? "ifnull(picture_landscape_dual,picture)"
                    : "coalesce(picture_landscape_full,picture_ipad,picture)" : "picture"), false);
        }
        else {
            ImageLoader.Request.create(imageUrl, target).start();
        }
    }

    /**
     * Returns primaryText if it is already set; otherwise it queries a URL chosen by layout and
     * caches it in primaryText. The CASE turns '' into NULL so COALESCE skips blank columns; for
     * example, a dual landscape URL of '' falls back to picture_url.
     */
    public String getImageUrl(boolean landscape, boolean dual) {
        if( primaryText == null ) {
            this.primaryText = getString3(landscape ? dual ?
                    "COALESCE( CASE picture_url_landscape_dual WHEN '' THEN null ELSE picture_url_landscape_dual END, picture_url )"
                    :
                    "COALESCE( CASE picture_url_landscape_full WHEN '' THEN null ELSE picture_url_landscape_full END, CASE picture_ipad_url WHEN '' THEN null ELSE picture_ipad_url END, picture_url)"
                    : "picture_url");

        }
        return primaryText;
    }

    @Override
    protected final void load() {
        // Runs the shared SELECT with this object's serial and passes the row to fillFromCursor.
        loader.hydrate(this);
    }

    @Override
    public String getTableName() {
        return "advertising_banners";
    }

}
