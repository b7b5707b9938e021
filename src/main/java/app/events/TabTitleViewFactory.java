/*
 * Builds tab title views for a pager: each view is inflated from the tab title layout and shows
 * the adapter's page title in the shared tab text colors. When the adapter also maps positions to
 * colors, the view shows a colored indicator.
 */
package app.events;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.res2.LayoutRes;
import app.res2.ResourceIds;
import app.ui.details.IndexMapper;
import com.selbero.azimov.Controller;
import res.ColorIds;

public class TabTitleViewFactory implements PagerItemFactory {

    private final LayoutInflater inflater;
    private final ColorStateList tabTextColor;

    public TabTitleViewFactory() {

        inflater = LayoutInflater.from(Controller.getAppContext());

        // The color state list is loaded once and shared by every view this factory creates.
        tabTextColor = Controller.getAppContext().getColorStateList
                (ColorIds.tab_text_color);

    }

    @Override
    public View createView(int position, ViewGroup parent, androidx.viewpager.widget.PagerAdapter adapter) {

        // Inflated without attaching, so the caller adds it to the parent.
        final View view = inflater.inflate(LayoutRes.tab_title_item,
                parent, false);

        final CharSequence title = adapter.getPageTitle(position);

        TextView titleView = (TextView) view.
                findViewById(ResourceIds.tab_title);

        titleView.setTextColor(tabTextColor);
        titleView.setText(title);
        titleView.setSingleLine();

        if (adapter instanceof IndexMapper) {

            final IndexMapper mapper = (IndexMapper) adapter;
            final View indicator = view.findViewById(ResourceIds.tab_indicator);
            final int color = mapper.mapIndex(position);

            // -1 means no color; the indicator then keeps the visibility given in the layout.
            if (color != -1) {
                indicator.setBackgroundColor(color);
                indicator.setVisibility(View.VISIBLE);
            }

        }


        return view;
    }
}
