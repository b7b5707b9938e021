package app.ui.details;

import android.view.View;
import android.view.ViewGroup;

/**
 * Returns a view, or creates one for a position within a parent.
 */
public interface ViewProvider {
    View getView();

    View createView(int position, ViewGroup parent);
}
