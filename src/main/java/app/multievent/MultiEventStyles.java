/*
 * Resolves the look of the multi-event screens from resources, taking the Context as an argument
 * on each call instead of storing one. The object holds no state, so one instance can serve any
 * number of screens. Drawables are found by resource name through ResourceHelper, while colours
 * and the column count come from fixed resource ids.
 */
package app.multievent;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.selbero.azimov.model.ResourceHelper;

import app.res2.IntResIds;
import app.res2.ResIdsFirst;

public class MultiEventStyles {

    public Drawable getActionBarBackground(Context context) {
        // When no drawable with this name is found, a plain ColorDrawable of the action bar colour
        // is built, so this method itself never returns null.
        Drawable drawable = ResourceHelper.getDrawableByName(context, "actionbar_me_bg");
        return drawable == null ? new ColorDrawable(ContextCompat.getColor(context, ResIdsFirst.actionBarColor)) : drawable;
    }

    public int getActionBarColor(Context context) {
        return ContextCompat.getColor(context, ResIdsFirst.actionBarColor);
    }

    public Drawable getMultiEventIcon(Context context) {
        // Unlike the background, there is no fallback here, so whatever the name lookup returns,
        // null included, reaches the caller.
        return ResourceHelper.getDrawableByName(context, "multievent_icon");
    }

    public int getColumnCount(Context context) {
        // The column count is an integer resource, so it can vary with resource qualifiers such as
        // screen size.
        return context.getResources().getInteger(IntResIds.columnCount);
    }

    public int getTextColorPrimary(Context context) {
        return ContextCompat.getColor(context, ResIdsFirst.primaryTextColor);
    }

    public int getTextColorSecondary(Context context) {
        return ContextCompat.getColor(context, ResIdsFirst.secondaryTextColor);
    }
}
