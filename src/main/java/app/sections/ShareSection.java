/*
 * Builds share options for the model from the "share" array in the style options. The constructor
 * turns each entry into a DetailsDisplayQuery.DisplayStyle. createContentView then adds one share
 * view per style, each with the theme's share icon, to a vertical LinearLayout. The section is
 * hidden when no style was parsed.
 */
package app.sections;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import app.res2.ResIdsSecond;
import app.ui.details.ContentItem.ItemState;
import app.ui.details.ScreenHost;
import app.util.AppLog;
import app.util.ShareOptionsUtil;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.DetailsDisplayQuery;
import com.selbero.azimov.model.ThemeResources;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Section which handles the sharing of content
 */
public class ShareSection extends DetailsSection {

    /**
     * List of styles
     */
    private ArrayList<DetailsDisplayQuery.DisplayStyle> shareStyles = new ArrayList<DetailsDisplayQuery.DisplayStyle>();

    /**
     * Constructor
     *
     * @param cr   The cursor
     * @param host The host
     * @param data The data
     */
    public ShareSection(Cursor cr, ScreenHost host, DataObject data) {
        super(cr, host, data);

        try {
            // A missing "share" key throws JSONException, which is logged below and leaves the
            // list empty.
            JSONArray arr = styleOptions.getJSONArray("share");
            for (int i = 0; i < arr.length(); i++) {
                // Entries are upper-cased before the enum lookup, so "sms" is looked up as "SMS".
                // Locale.CANADA fixes the case mapping regardless of the device locale.
                String style = arr.getString(i).toUpperCase(Locale.CANADA);
                try {
                    shareStyles.add(DetailsDisplayQuery.DisplayStyle.valueOf(style));
                } catch (IllegalArgumentException ex) {
                    // An entry that matches no DisplayStyle constant is logged and skipped, and
                    // the remaining entries are still read.
                    AppLog.errorWithThrowable("ShareSection", "Style not found", ex);
                }
            }
        } catch (JSONException e) {
            AppLog.verboseWithError("ShareSection", "ShareSection", e);
        }

    }

    @Override
    protected View createContentView(ViewGroup parent) {
        // Create the content
        LinearLayout llResult = new LinearLayout(parent.getContext());
        llResult.setOrientation(LinearLayout.VERTICAL);

        for (DetailsDisplayQuery.DisplayStyle style : shareStyles) {
            Drawable icon = ThemeResources.getDrawableById(context, ResIdsSecond.shareIcon);
            FragmentActivity act = getActivityOrNull();
            // Without an activity no share view is added, so the layout can be empty even though
            // getStatus reports it visible.
            if (act != null) {
                // Create the view
                View v = ShareOptionsUtil.createShareView(act, "", style, model, 0, icon);
                llResult.addView(v);
            }
        }
        return llResult;
    }

    @Override
    public ItemState getStatus() {
        // Visibility depends only on whether any style was parsed, not on whether views were
        // actually created.
        if (shareStyles.isEmpty()) {
            return ItemState.HIDDEN;
        }

        return ItemState.VISIBLE;
    }
}
