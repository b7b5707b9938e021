package app.settings;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.selbero.azimov.model.KeyValueDbTable;
import com.selbero.azimov.model.ResourceHelper;

/**
 * Loads an image by key from the settings database, falling back to a drawable resource, and
 * shrinks it to fit the requested box.
 */
public class BitmapLoader {
    private final Context context;
    private final KeyValueDbTable settings;

    public BitmapLoader(Context context, KeyValueDbTable settings) {
        this.context = context;
        this.settings = settings;
    }

    public synchronized Bitmap loadBitmap(String key, int targetWidth, int targetHeight) {
        Bitmap bmp = null;

        // first, try database
        if (settings != null && settings.isOpen()) {
            try {
                byte[] imageData = settings.getBlob(key);
                // A missing blob or undecodable bytes end up in the catch, so the resource
                // fallback still runs.
                bmp = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
            } catch (Exception ignored) {
            }
        }

        // if not in database, see if we can find in resources
        if (bmp == null) {
            int resourceId = ResourceHelper.getResourceId("drawable", key);
            if (resourceId != 0) {
                bmp = BitmapFactory.decodeResource(context.getResources(), resourceId);
            }
        }

        // did we find anything?
        if (bmp != null) {
            int bmpWidth = bmp.getWidth();
            int bmpHeight = bmp.getHeight();

            // resize only if size larger than requested
            if (bmpWidth > targetWidth || bmpHeight > targetHeight) {
                int finalWidth;
                int finalHeight;
                if (bmpWidth > targetWidth) {
                    // too wide
                    finalWidth = targetWidth;
                    // Keeps aspect ratio with integer division, e.g. 400x300 into width 200 gives
                    // height 300*200/400 = 150; if that still exceeds targetHeight, fit the height.
                    finalHeight = bmpHeight * finalWidth / bmpWidth;
                    if (finalHeight > targetHeight) {
                        finalHeight = targetHeight;
                        finalWidth = bmpWidth * finalHeight / bmpHeight;
                    }
                } else {
                    // too high
                    finalHeight = targetHeight;
                    // Only reached when the width already fits, e.g. 100x400 into height 200 gives
                    // width 100*200/400 = 50.
                    finalWidth = bmpWidth * finalHeight / bmpHeight;
                }

                // Returns a new bitmap; the unscaled one is not recycled here.
                bmp = Bitmap.createScaledBitmap(bmp, finalWidth, finalHeight, true);
            }
        }

        return bmp;
    }

}
