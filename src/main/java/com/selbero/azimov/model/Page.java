/*
 * Loads a page's name and HTML content by serial and fills image placeholders in the content with
 * image data. When the page_image table exists, it uses a LEFT JOIN loader that collects every
 * image row of the page; otherwise it uses a plain loader that reads only name and content. It
 * also manages a cache folder where each page's HTML is stored as "<serial>.html".
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.selbero.azimov.Controller;

import app.util.FileUtil;
import app.util.SqliteDB;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.SQLException;

public class Page extends DataObject {

    private String content;

    private class PageImage {

        private int imageSerial;
        private String imageData;

        public PageImage(int serial, String img) {
            this.imageSerial = serial;
            this.imageData = img;
        }

        /**
         * Example: image serial 12 gives "{:page_img_12:}".
         */
        private String placeholderTag() {
            // placeholder string: {:page_img_<image_serial>:}
            return "{:page_img_" + this.imageSerial + ":}";
        }

        /**
         * Replaces the placeholder for this image's serial with the image data.
         *
         * @param originalHtml HTML content string with the image placeholders
         * @return input html with image data
         */
        public String replacePlaceholder(String originalHtml) {
            // A null imageData, as on the single LEFT JOIN row of a page with no images, leaves
            // the placeholder text in the content.
            if (this.imageData != null) {
                String placeholder = this.placeholderTag();
                return originalHtml.replace(placeholder, this.imageData);
            } else {
                return originalHtml;
            }
        }
    }

    private final EntityCursorReader contentLoader = new EntityCursorReader(
            "SELECT name, content FROM page WHERE page.serial = ?1 ") {
        @Override
        protected void fillFromCursor(DataObject entity, Cursor cursor) throws SQLException {
            Page p = (Page) entity;
            p.name = SqliteDB.getStringOrDefault(cursor, 0, null);
            p.content = SqliteDB.getStringOrDefault(cursor, 1, null);
        }
    };

    private final EntityCursorReader contentWithImagesLoader = new EntityCursorReader(
            "SELECT name, content, page_image.serial, page_image.image FROM page LEFT JOIN page_image ON page.serial=page_image.page_serial where page.serial = ?1 ") {
        @Override
        protected void fillFromCursor(DataObject entity, Cursor cursor) throws SQLException {
            Page p = (Page) entity;
            p.name = SqliteDB.getStringOrDefault(cursor, 0, null);
            p.content = SqliteDB.getStringOrDefault(cursor, 1, null);

            int serial = cursor.getInt(2);
            String imageData = cursor.getString(3);
            List<PageImage> images = new ArrayList<PageImage>();
            PageImage pageImage = new PageImage(serial, imageData);
            images.add(pageImage);
            while (cursor.moveToNext()) {
                serial = cursor.getInt(2);
                imageData = cursor.getString(3);
                PageImage tmpImg = new PageImage(serial, imageData);
                images.add(tmpImg);
            }
            // replace the placeholders
            if (!TextUtils.isEmpty(p.content)) {
                for (PageImage img : images) {
                    p.content = img.replacePlaceholder(Page.this.content);
                }
            }
        }
    };

    /**
     * Chosen once in the constructor, so whether page_image exists is checked per Page instance,
     * not per load.
     */
    private EntityCursorReader activeLoader = null;

    public Page(long serial) {
        super(serial);
        // use contentWithImagesLoader if the page_image table exists, otherwise fallback to
        // contentLoader.
        if (SqliteDB.tableExistsCached(DatabaseAccess.getDatabaseWrapper(), "page_image")) {
            activeLoader = contentWithImagesLoader;
        } else {
            activeLoader = contentLoader;
        }
    }

    @Override
    protected final void load() {
        activeLoader.hydrate(this);
    }

    public File getHtmlFile() {
        File cacheDir = Page.getHtmlCacheDir();
        return new File(cacheDir, this.getSerial() + ".html");
    }

    /**
     * Creates the html_pages directory on demand, so a later call rebuilds it after clearCache has
     * deleted it.
     */
    public static File getHtmlCacheDir() {
        Context ctx = Controller.getAppContext();
        String cacheDir = ctx.getCacheDir().toString() + File.separator;
        File fh = new File(cacheDir, "html_pages");
        if (!fh.exists()) {
            fh.mkdirs();
        }
        return fh;
    }

    public static void clearCache() {
        FileUtil.deleteRecursively(Page.getHtmlCacheDir());
    }

    public String getContent() {
        ensureLoaded();
        return content;
    }

    @Override
    public String getTableName() {
        return "page";
    }
}
