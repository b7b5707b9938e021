/*
 * SearchView that replaces the icons of its search button, hint icon and close button during
 * construction. init looks each ImageView up by id and skips ids that find nothing; the search
 * button falls back to the framework id when the app id is absent.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;

import app.res2.ResIdsSecond;
import app.res2.ResourceIds;
import app.util.FileCache;

public class AzimovSearchView extends SearchView {

    public AzimovSearchView(Context context) {
        super(context);
        init();
    }

    private Drawable getClearIcon() {
        // Drawables are cached by key; each view gets its own copy of the cached one.
        return ownCopy(FileCache.getOrCreateDrawable("abc_ic_clear_mtrl_alpha", () -> ContextCompat.getDrawable(getContext(), ResIdsSecond.ic_clear)));
    }

    /**
     * Unlike the clear icon, this factory mutates the drawable before caching it; ownCopy still
     * returns a separate instance.
     */
    private Drawable getSearchIcon() {
        return ownCopy(FileCache.getOrCreateDrawable("ic_search", () -> ContextCompat.getDrawable(getContext(), ResIdsSecond.ic_search).mutate()));
    }

    /**
     * A null cached drawable, or one with no ConstantState, is returned as is; otherwise a new
     * mutated instance is built, so tint or alpha changes stay on this copy.
     */
    private Drawable ownCopy(Drawable cached) {
        Drawable.ConstantState state = cached == null ? null : cached.getConstantState();
        return state != null ? state.newDrawable(getResources()).mutate() : cached;
    }

    private void init() {

        // Setting the search button icon through the app's id
        if (!setIconIV(ResourceIds.search_button, getSearchIcon())) {
            // Fall back to the framework id
            setIconIV(getResources().getIdentifier("android:id/search_button", null, null), getSearchIcon());
        }

        // Setting search icon
        setIconIV(ResourceIds.search_icon, getSearchIcon());

        // Setting close button
        setIconIV(ResourceIds.search_close_button, getClearIcon());
    }

    /**
     * Returns true only when the id names a view inside this SearchView.
     */
    private boolean setIconIV(int id, Drawable draw) {
        ImageView iv = findViewById(id);
        if (null != iv) {
            iv.setImageDrawable(draw);
            return true;
        } else {
            return false;
        }
    }

    public AzimovSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

}
