package app.ui.details;

import android.view.View;

/**
 * Wraps a view whose ellipse size is set as an integer.
 */
public interface EllipseView {
    View getView();

    void setEllipseSize(int size);
}
