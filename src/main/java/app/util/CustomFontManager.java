/*
 * Loads up to four typefaces from the "fonts" asset folder into one lazily created, shared
 * instance, then applies them to TextViews or text spans by style. getInstance builds the manager
 * from the application context, and the constructor fills only those typeface fields whose exact
 * file name appears in the folder listing. applyDefaultFont and applyFontStyle both go through
 * applyFontStyleForced, which tags each styled view so that later calls skip it unless forced.
 * styleText, getFaceForStyle and applyFontStyleForced map style constants to the same four faces,
 * with unknown styles falling back to the normal face.
 */
package app.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.widget.TextView;

import java.io.File;

import app.res2.ConfigKeys;
import app.res2.ResourceIds;
import com.selbero.azimov.model.ThemeResources;
import com.selbero.azimov.view.CustomTypefaceSpan;

public class CustomFontManager {
    private static CustomFontManager instance;
    /**
     * Extra line spacing that applyDefaultFont adds to views; it is read once from the configured
     * dimension when the instance is built.
     */
    private final float lineSpacing;

    /**
     * Each of these public faces stays null when its file is not listed, so callers reading them
     * or using getFaceForStyle must handle null.
     */
    public Typeface normalTypeface;
    public Typeface boldTypeface;
    public Typeface italicTypeface;
    public Typeface boldItalicTypeface;

    private CustomFontManager(Context context) {
        lineSpacing = ThemeResources.DimenBuilder.create(context).withDefaultRes(ConfigKeys.lineSpacing).getFloat();
        AssetManager assetManager;

        try {
            assetManager = context.getAssets();
            if (assetManager != null) {
                // File names are matched exactly and case-sensitively by the switch below, and any
                // other file in the folder is ignored.
                String[] fonts = assetManager.list("fonts");
                if (fonts != null) {
                    for (String fileName : fonts) {
                        switch (fileName) {
                            case "normal.ttf": {
                                normalTypeface = Typeface.createFromAsset(assetManager, "fonts" + File.separator + "normal.ttf");
                                break;
                            }
                            case "bold.ttf": {
                                boldTypeface = Typeface.createFromAsset(assetManager, "fonts" + File.separator + "bold.ttf");
                                break;
                            }
                            case "italic.ttf": {
                                italicTypeface = Typeface.createFromAsset(assetManager, "fonts" + File.separator + "italic.ttf");
                                break;
                            }
                            case "bolditalic.ttf": {
                                boldItalicTypeface = Typeface.createFromAsset(assetManager, "fonts" + File.separator + "bolditalic.ttf");
                                break;
                            }
                            default: {
                                break;
                            }
                        }

                    }
                }
            }
        } catch (Exception ex) {
            // A failure while listing or loading still lets construction finish, keeping the faces
            // loaded so far and leaving the rest null.
            AppLog.errorWithThrowable("CustomFont", "CustomFont", ex);
        }
    }

    /**
     * Synchronized so that concurrent first calls build only one instance; only the first caller's
     * context is ever used.
     */
    public synchronized static CustomFontManager getInstance(Context cxt) {
        if (instance == null) {
            instance = new CustomFontManager(cxt.getApplicationContext());
        }

        return instance;
    }

    /**
     * Returns a styled copy in which the face covers the whole text; SPAN_EXCLUSIVE_INCLUSIVE
     * makes text appended at the end take the face too. If no face exists for the style, the copy
     * is returned without a span.
     */
    public SpannableStringBuilder styleText(CharSequence text, int style) {
        SpannableStringBuilder newText = new SpannableStringBuilder(text);

        final Typeface typeface = getFaceForStyle(style);

        if (typeface != null) {
            newText.setSpan(new CustomTypefaceSpan("", typeface), 0, text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        return newText;
    }


    /**
     * Keeps the view's current style, so a bold view gets the bold face. Line spacing and the
     * subpixel flag are applied even when no matching face was loaded.
     */
    public void applyDefaultFont(TextView view) {
        if (view == null || view.isInEditMode() || view.getTag(ResourceIds.customFontApplied) == "CUSTOM_FONT_APPLIED") {
            return;
        }
        Typeface oldTf = view.getTypeface();
        // A view with no typeface is treated as NORMAL.
        int style = oldTf != null ? oldTf.getStyle() : Typeface.NORMAL;
        applyFontStyleForced(view, style, false);
        view.setLineSpacing(lineSpacing, 1);
        view.setPaintFlags(view.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    public boolean applyFontStyle(TextView view, int style) {
        return applyFontStyleForced(view, style, false);
    }

    /**
     * Also returns true when nothing is done (null view, or already tagged and not forced), so
     * true does not mean a face was set by this call.
     */
    public boolean applyFontStyleForced(TextView view, int style, boolean force) {
        boolean success = true;

        if (view == null || (!force && view.getTag(ResourceIds.customFontApplied) == "CUSTOM_FONT_APPLIED")) {
            return success;
        }

        switch (style) {
            case Typeface.BOLD:
                if (boldTypeface != null) {
                    view.setTypeface(boldTypeface);
                } else {
                    success = false;
                }
                break;

            case Typeface.ITALIC:
                if (italicTypeface != null) {
                    view.setTypeface(italicTypeface);
                } else {
                    success = false;
                }
                break;

            case Typeface.BOLD_ITALIC:
                if (boldItalicTypeface != null) {
                    view.setTypeface(boldItalicTypeface);
                } else {
                    success = false;
                }
                break;

            case Typeface.NORMAL:
            default:
                if (normalTypeface != null) {
                    view.setTypeface(normalTypeface);
                } else {
                    success = false;
                }
                break;
        }

        // The tag is set only on success, so a view whose face is missing is tried again on the
        // next call.
        if (success) {
            view.setTag(ResourceIds.customFontApplied, "CUSTOM_FONT_APPLIED");
            view.setPaintFlags(view.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }

        return success;
    }

    /**
     * Same style mapping as applyFontStyleForced; any unknown style value returns the normal face,
     * which may be null.
     */
    public Typeface getFaceForStyle(int style) {
        switch (style) {
            case Typeface.BOLD:
                return boldTypeface;
            case Typeface.BOLD_ITALIC:
                return boldItalicTypeface;
            case Typeface.ITALIC:
                return italicTypeface;
            case Typeface.NORMAL:
            default:
                return normalTypeface;
        }
    }

}
