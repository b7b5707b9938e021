/*
 * Looks up application resources by type and name through a shared identifier cache, and converts
 * them into booleans, floats, integers, colors and drawables. Most lookups return null, or the
 * caller's default, when the resource is missing, instead of throwing. Booleans fall back to
 * string resources of the same name, read as words such as yes or 0. It also sets view
 * backgrounds, optionally scaling a bitmap to fit the screen.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;

import com.selbero.azimov.Controller;

import app.util.AppLog;
import app.util.AppUtil;

import java.util.HashMap;

public class ResourceHelper {
    /**
     * Keyed by type and name joined with a double underscore, for example string__title; it also
     * holds 0 for names that did not resolve, so a missing resource is looked up only once.
     */
    public static HashMap<String, Integer> resourceIdCache = new HashMap();
    /**
     * Compared ignoring case, so TRUE or Yes also count.
     */
    private static final String[] trueValues = new String[]{"1", "true", "yes"};
    private static final String[] falseValues = new String[]{"0", "false", "no"};

    /**
     * Scales by the smaller of the screen-to-bitmap ratios so the whole bitmap fits with its
     * aspect ratio kept, and may enlarge as well as shrink. Example: a 500 by 1000 bitmap on a
     * 1080 by 1920 screen gets min(1920/1000, 1080/500) = 1.92 and becomes 960 by 1920.
     */
    private static Bitmap scaleToScreen(Bitmap bitmap) {
        int oh = bitmap.getHeight();
        int ow = bitmap.getWidth();
        double scale = Math.min((double)Resources.getSystem().getDisplayMetrics().heightPixels / (double)oh, (double)Resources.getSystem().getDisplayMetrics().widthPixels / (double)ow);
        int newWidth = (int)((double)ow * scale);
        int newHeight = (int)((double)oh * scale);
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(0.0f, 0.0f, bitmap.getWidth(), bitmap.getHeight()), new RectF(0.0f, 0.0f, newWidth, newHeight), Matrix.ScaleToFit.CENTER);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * A bool resource wins; failing that, a string resource of the same name is matched against
     * trueValues and then falseValues, and any other text or no resource gives defaultValue.
     */
    public static boolean getBooleanResource(String resourceName, boolean defaultValue) {
        int id = ResourceHelper.getResourceId("bool", resourceName);
        if (id > 0) {
            return Controller.getAppContext().getResources().getBoolean(id);
        }
        String value = ResourceHelper.getStringResource(resourceName);
        if (value != null) {
            for (String trueValue : trueValues) {
                if (!trueValue.equalsIgnoreCase(value)) continue;
                return true;
            }
            for (String falseValue : falseValues) {
                if (!falseValue.equalsIgnoreCase(value)) continue;
                return false;
            }
        }
        return defaultValue;
    }

    /**
     * Returns null instead of throwing when colorId is not found.
     */
    public static Integer getColor(Context context, int colorId) {
        Integer color = null;
        try {
            color = context.getColor(colorId);
        }
        catch (Resources.NotFoundException resourceNotFound) {
            AppLog.errorWithThrowable("Reflect", "getResourceColor", resourceNotFound);
        }
        return color;
    }

    /**
     * Null when no color resource of that name exists.
     */
    public static Integer getColorByName(Context context, String resourceName) {
        int id = ResourceHelper.getResourceId("color", resourceName);
        if (id > 0) {
            return context.getColor(id);
        }
        return null;
    }

    /**
     * Id 0 skips the lookup; a missing resource or running out of memory while loading is logged
     * and gives null.
     */
    public static Drawable getDrawable(Context context, int id) {
        Drawable value = null;
        if (id != 0) {
            try {
                value = ContextCompat.getDrawable(context, id);
            }
            catch (Resources.NotFoundException resourceNotFound) {
                AppLog.errorWithThrowable("Reflect", "getResourceDrawable. Resources.NotFoundException", resourceNotFound);
            }
            catch (OutOfMemoryError outOfMemory) {
                AppLog.debugWithError("Reflect", "getResourceDrawable. OutOfMemoryError", outOfMemory);
            }
        }
        return value;
    }

    public static Drawable getDrawableByName(Context context, String name) {
        return ResourceHelper.getDrawable(context, ResourceHelper.getResourceId("drawable", name));
    }

    /**
     * Parses the string resource of that name, so 1.5 gives 1.5f; a missing or unparseable value
     * gives null.
     */
    public static Float getFloatResource(String resourceName) {
        String value = ResourceHelper.getStringResource(resourceName);
        if (value != null) {
            try {
                return Float.parseFloat(value);
            }
            catch (NumberFormatException exception) {
                AppLog.verboseWithError("Reflect", "getResourceFloat", exception);
            }
        }
        return null;
    }

    /**
     * Searches only the application package. A null name returns 0 without touching the cache.
     */
    public static int getResourceId(String resourceType, String name) {
        String appPackage = Controller.getAppContext().getPackageName();
        String uniqueName = resourceType + "__" + name;
        Integer id = resourceIdCache.get(uniqueName);
        if (id == null) {
            id = 0;
            if (name != null) {
                // getIdentifier returns 0 when nothing matches, and that 0 is cached too.
                id = Controller.getAppContext().getResources().getIdentifier(name, resourceType, appPackage);
                resourceIdCache.put(uniqueName, id);
            }
        }
        return id;
    }

    /**
     * Null when no integer resource of that name exists; the id comes from the application
     * context, but the value is read through the given context.
     */
    public static Integer getIntegerResource(Context context, String resourceName) {
        int id = ResourceHelper.getResourceId("integer", resourceName);
        if (id > 0) {
            return context.getResources().getInteger(id);
        }
        return null;
    }

    public static Integer getIntegerResourceByName(String resourceName) {
        return ResourceHelper.getIntegerResource(Controller.getAppContext(), resourceName);
    }

    public static String getStringResource(String resourceName) {
        int id = ResourceHelper.getResourceId("string", resourceName);
        if (id > 0) {
            return Controller.getAppContext().getString(id);
        }
        return null;
    }

    /**
     * Uses the thumb drawable's intrinsic width, which can be -1 for drawables without one; 32dp
     * in pixels is used only when the seek bar has no thumb.
     */
    public static int getThumbWidth(Context context, SeekBar seekBar) {
        Integer thumbWidth = null;
        Drawable thumb = seekBar.getThumb();
        if (thumb != null) {
            thumbWidth = thumb.getIntrinsicWidth();
        }
        if (thumbWidth == null) {
            thumbWidth = AppUtil.dpToPx(32);
        }
        return thumbWidth;
    }

    public static void setBackground(View sourceView, Drawable image) {
        ResourceHelper.setBackgroundScaled(sourceView, image, false);
    }

    /**
     * zoomToFit is unboxed, so it must not be null. Only a bitmap drawable is scaled to the
     * screen; any other drawable, or zoomToFit false, is set as given, and a null view does
     * nothing.
     */
    public static void setBackgroundScaled(View sourceView, Drawable image, Boolean zoomToFit) {
        if (sourceView != null) {
            if (zoomToFit.booleanValue() && image instanceof BitmapDrawable) {
                Bitmap scaledBitmap = ResourceHelper.scaleToScreen(((BitmapDrawable)image).getBitmap());
                BitmapDrawable scaledDrawable = new BitmapDrawable(sourceView.getResources(), scaledBitmap);
                // Centred rather than stretched.
                scaledDrawable.setGravity(Gravity.CENTER);
                sourceView.setBackground(scaledDrawable);
            } else {
                sourceView.setBackground(image);
            }
        }
    }

}
