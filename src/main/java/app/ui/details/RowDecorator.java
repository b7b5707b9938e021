package app.ui.details;

import android.view.View;

import java.util.Date;

/**
 * Pairs a date with a step that decorates and returns a view.
 */
public interface RowDecorator {
    Date getDate();

    View decorate(View view);
}
