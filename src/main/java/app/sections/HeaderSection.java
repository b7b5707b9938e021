/*
 * Renders the header of an Event: its name, subtitle and, when present, a coloured category label.
 * The layout is inflated from the section header resource and styled with the header colours. The
 * model is cast to Event, so this section works only for Event models.
 */
package app.sections;

import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.res2.LayoutRes;
import app.res2.ResIdsFirst;
import app.res2.ResourceIds;
import app.ui.details.ScreenHost;
import app.util.ViewUtil;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.EventCategory;

/**
 * Section for a session screen
 */
public class HeaderSection extends DetailsSection {

    /**
     * Constructor
     *
     * @param cr   The cursor
     * @param host The host
     * @param data The data
     */
    public HeaderSection(Cursor cr, ScreenHost host, DataObject data) {
        super(cr, host, data);
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        // Layout
        View layout = LayoutInflater.from(getContext())
                .inflate(LayoutRes.sectionHeader, parent, false);

        // Name
        TextView tvTitle = (TextView) layout.findViewById(ResourceIds.title);
        TextView tvSubTitle = (TextView) layout.findViewById(ResourceIds.subtitle);

        // Apply item styling
        ViewUtil.applyItemStyle(getActivityOrNull(), layout, "", "", ResIdsFirst.headerColor, ResIdsFirst.headerTextColor);

        tvTitle.setText(model.name());

        // A model that is not an Event throws a ClassCastException here.
        Event event = (Event) model;

        // The event category
        EventCategory category = event.getColoredCategory();
        if (category != null) {
            String hex = category.getBackgroundColor();
            String hexText = category.getTextColor();
            // The category label is shown only when both the background and text colours are
            // non-empty. Otherwise the label keeps its layout visibility.
            if (!TextUtils.isEmpty(hex) && !TextUtils.isEmpty(hexText)) {
                TextView tvCategory = (TextView) layout.findViewById(ResourceIds.category);

                // parseHexColor returns null for a colour it cannot read. That colour keeps its
                // layout value, but the label is still shown with the category name.
                Integer color = ViewUtil.parseHexColor(hex);
                if (color != null) {
                    tvCategory.setBackgroundColor(color);
                }
                Integer colorText = ViewUtil.parseHexColor(hexText);
                if (colorText != null) {
                    tvCategory.setTextColor(colorText);
                }

                tvCategory.setText(category.name());
                tvCategory.setVisibility(View.VISIBLE);
            }
        }

        // Subtitle
        tvSubTitle.setText(model.getSubtitle());

        return (layout);
    }
}
