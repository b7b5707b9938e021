/*
 * Pools released views in one last-in-first-out stack for each integer view type. acquire returns
 * null when that type has none. release creates the stack the first time a type is used.
 */
package com.pritelor.library.feature.recommendations.screen.view;

import android.util.SparseArray;
import android.view.View;

import java.util.Stack;

public class ViewPool<T extends View> {
    SparseArray<Stack<T>> views = new SparseArray<>();

    public T acquire(int viewType) {
        Stack<T> tStack = views.get(viewType);

        if (tStack == null || tStack.isEmpty()) {
            return null;
        }

        return tStack.pop();
    }

    public void release(int viewType, T view) {
        Stack<T> tStack = views.get(viewType);
        if (tStack == null) {
            tStack = new Stack<>();
            views.put(viewType, tStack);
        }

        // Repeated releases are not checked, so a view released twice can be acquired twice.
        tStack.add(view);
    }
}
