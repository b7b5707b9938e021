/*
 * Immutable value for one launcher shortcut row: it keeps the serial, title and picture name as
 * given and turns the link text into a Uri at construction, dropping the subtitle.
 */
package com.pritelor.core.model;

import android.net.Uri;
import android.text.TextUtils;

public class ApplicationShortcut {
    private final Uri linkUrl;
    private final String pictureUrl;
    private final long serial;
    private final String title;

    // the subtitle is read from the table but not kept
    public ApplicationShortcut(long serial, String title, String subtitle, 
                               String pictureUrl, String linkUrl) {
        this.serial = serial;
        this.title = title;
        this.pictureUrl = pictureUrl;
        // Null or empty link text becomes an empty string first, so a row without a link still
        // yields a Uri object.
        this.linkUrl = Uri.parse(TextUtils.isEmpty(linkUrl) ? "" : linkUrl);
    }

    public Uri getLinkUrl() {
        return this.linkUrl;
    }

    public String getPictureUrl() {
        return this.pictureUrl;
    }

    public long getSerial() {
        return this.serial;
    }

    public String getTitle() {
        return this.title;
    }
}
