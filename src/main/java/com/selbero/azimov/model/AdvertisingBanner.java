/*
 * Models one advertising banner row, loaded lazily by serial. load runs a single-row query that
 * fills the display name, the click link and the primary picture URL, and getKey triggers that
 * load. sync then either downloads the picture URL asynchronously or, when there is no URL, passes
 * an image column read straight from the row to the callback at once, picking the column by
 * orientation and dual mode.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import app.util.FileCache;
import app.util.ImageLoader;
import app.util.SqliteDB;

import net.sqlcipher.SQLException;

/**
 * A banner.
 */
public class AdvertisingBanner extends DataObject implements Syncable {

    /**
     * Columns are read by position, so the indexes in fillFromCursor must follow this select list.
     * The single parameter selects the row by serial.
     */
    private static final EntityCursorReader BANNER_QUERY = new EntityCursorReader(
            "SELECT " + "text, "
            + "sponsor, "
            + "link_url, "
            + "time_start, "
            + "time_stop, "
            + "gps_lat, "
            + "gps_long, " + "picture_url " + " FROM " + "advertising_banners"
            + " WHERE serial = ?1") {
        @Override
        protected void fillFromCursor(DataObject baseEntity, Cursor cur)
                throws SQLException {
            // set all of the fields for the model.
            final AdvertisingBanner banner = (AdvertisingBanner) baseEntity;
            banner.name = (SqliteDB.getStringOrDefault(cur, 0, null));
            // sponsor not stored as not used.
            SqliteDB.getStringOrDefault(cur, 1, null);
            banner.linkUrl = (SqliteDB.getStringOrDefault(cur, 2, null));
            // time fields
            SqliteDB.getDate(cur, 3);
            SqliteDB.getDate(cur, 4);
            // geoloc
            SqliteDB.getDouble(cur, 5);
            SqliteDB.getDouble(cur, 6);

            // empty is fall back
            banner.primaryText = (SqliteDB.getStringOrDefault(cur, 7, ""));
        }
    };

    // the banner click link-url
   String linkUrl;

    public AdvertisingBanner(final long serial) {
        super(serial);
    }

    @Override
    public String getKey() {
        // The row is loaded first so that linkUrl is set. It can still be null, because the
        // reader's default for a missing link_url is null.
        ensureLoaded();
        return this.linkUrl;
    }

    @Override
    public void sync(final Context context,
                     final boolean landscape,
                     final boolean dualMode,
                     final FileCache.BitmapCallback callback) {
        /*
         * Get a picture
         */
        final String pictureUrl = getPictureUrl(landscape, dualMode);
        // An empty URL skips the download, and the callback gets the stored image with false as
        // its last argument. Landscape dual prefers picture_landscape_dual, landscape full tries
        // picture_landscape_full, then picture_ipad, then picture, and portrait uses picture.
        if (TextUtils.isEmpty(pictureUrl)) {
            // short circuit async if already fetched.
            callback.onBitmap(
                    null,
                    this.getImage2((landscape) ? dualMode ? "ifnull(picture_landscape_dual,picture)"
                            : "coalesce(picture_landscape_full,picture_ipad,picture)"
                            : "picture"), false);
        } else { // fetch explicitly
            ImageLoader.Request.create(pictureUrl, callback).start();
        }

    }

    public String getPictureUrl(final boolean landscape,
                                final boolean dualMode) {
        // primaryText is computed only while it is null. Whichever value comes first (one computed
        // here for an orientation, or picture_url or "" set by load) is then returned for later
        // calls with any flags. The CASE wrappers turn empty strings into null so that COALESCE
        // skips them. For example, landscape full with picture_url_landscape_full '' and
        // picture_ipad_url set yields picture_ipad_url.
        if (this.primaryText == null) {
            /*
             * Fall back to default field if specific fields are null or empty.
             */
            this.primaryText = this.getString3((landscape) ? dualMode ? "COALESCE( "
                            + "CASE picture_url_landscape_dual WHEN '' THEN null ELSE picture_url_landscape_dual END, "
                            + "picture_url )"
                            : "COALESCE( "
                            + "CASE picture_url_landscape_full WHEN '' THEN null ELSE picture_url_landscape_full END, "
                            + "CASE picture_ipad_url WHEN '' THEN null ELSE picture_ipad_url END, "
                            + "picture_url)"
                            : "picture_url");
        }
        return this.primaryText;
    }

    @Override
    protected final void load() {
        BANNER_QUERY.hydrate(this);
    }

    @Override
    public String getTableName() {
        return "advertising_banners";
    }
}
