/*
 * Holds views in a SparseArray keyed by int index, with one viewType int stored beside them that
 * nothing here reads.
 */
package com.selbero.azimov.view;

import android.util.SparseArray;
import android.view.View;

public class ViewCache {

    private SparseArray<View> views = new SparseArray<View>();
    private int viewType;

    public int getViewType() {
        return viewType;
    }

    public View getView(int index) {
        // An index never stored returns null; putView with an index already used replaces the
        // earlier view.
        if (views != null && views.indexOfKey(index) >= 0) {
            return views.get(index);
        }
        return null;
    }

    public void putView(int index, View view) {
        this.views.put(index, view);
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
