/*
 * Builds the view for one page position inside a pager adapter's container.
 */
package app.events;

import android.view.View;
import android.view.ViewGroup;

public interface PagerItemFactory {
    View createView(int position, ViewGroup container, androidx.viewpager.widget.PagerAdapter adapter);
}
