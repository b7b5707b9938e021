package app.util;

import android.view.View;
import android.view.ViewGroup;

/**
 * Walks a view and all the views inside it (RowAdapter caches a row's views by id this way).
 */
public class CategoryFilters {

    public interface ViewCallback {
        void accept(View view);
    }

    /** Calls back for the view itself, then for each view inside it, depth first. */
    public void forEachView(View view, ViewCallback callback) {
        callback.accept(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                forEachView(group.getChildAt(i), callback);
            }
        }
    }
}
