/*
 * Builds a section header from an inflated layout that holds a title and an accent view, then
 * styles it from theme values looked up with an optional prefix and suffix. bindStyle sets the
 * background, the accent color and height, and the title's caps, typeface style, color, gravity,
 * text size and line limit. setTitle, setTopMargin and setSidePadding adjust the content and
 * spacing afterwards.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbero.azimov.model.ResourceHelper;
import com.selbero.azimov.model.ThemeResources;

import res.ColorRes;
import app.res2.ConfigKeys;
import app.res2.DrawableRes;
import app.res2.IntResIds;
import app.res2.LayoutRes;
import app.res2.ResourceIds;

public class SectionHeaderView extends LinearLayout {

    private View rowView;
    private TextView titleView;
    private View accentView;

    public SectionHeaderView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        setOrientation(VERTICAL);
        // With attachToRoot true, inflate returns the root passed in, so rowView is this view
        // itself, and its padding and background are this header's.
        rowView = inflater.inflate(LayoutRes.section_header, this, true);
        titleView = (TextView) rowView.findViewById(ResourceIds.title);

        accentView = rowView.findViewById(ResourceIds.accent);

        rowView.setClickable(false);
        rowView.setFocusable(false);
    }

    public void bindStyle(String prefix, String suffix) {
        // A null prefix or suffix becomes an empty string, so every builder gets a non-null value.
        if (prefix == null) {
            prefix = "";
        }
        if (suffix == null) {
            suffix = "";
        }
        final Context context = getContext();
        ResourceHelper.setBackground(rowView, ThemeResources.DrawableBuilder
                .create(context)
                .withPrefix(prefix)
                .withResource(DrawableRes.section_header_background)
                .withSuffix(suffix)
                .build());

        Integer color = ThemeResources.ColorBuilder
                .create(context)
                .withPrefix(prefix)
                .withDefaultRes(ColorRes.section_header_accent)
                .withSuffix(suffix)
                .getColor();
        // A null color leaves the accent's current background as it is.
        if (color != null) {
            accentView.setBackgroundColor(color);
        }

        // The dimension is truncated to an int for the layout height, e.g. 2.7 becomes 2.
        accentView.getLayoutParams().height = ThemeResources.DimenBuilder
                .create(context)
                .withPrefix(prefix)
                .withDefaultRes(ConfigKeys.section_header_accent_height)
                .withSuffix(suffix)
                .getFloat().intValue();

        // Caps is only switched on, when the value is 1; any other value leaves the title's
        // current setting.
        if (ThemeResources.DimenBuilder
                .create(context)
                .withPrefix(prefix)
                .withDefaultRes(IntResIds.section_header_all_caps)
                .withSuffix(suffix)
                .getInteger() == 1) {
            titleView.setAllCaps(true);
        }

        Integer style = ThemeResources.DimenBuilder
                .create(context)
                .withPrefix(prefix)
                .withDefaultRes(IntResIds.section_header_text_style)
                .withSuffix(suffix)
                .getInteger();
        // A null typeface with a style makes TextView use the default typeface in that style, such
        // as Typeface.BOLD.
        titleView.setTypeface(null, style);

        color = ThemeResources.ColorBuilder
                .create(context)
                .withPrefix(prefix)
                .withDefaultRes(ColorRes.section_header_title)
                .withSuffix(suffix)
                .getColor();
        if (color != null) {
            titleView.setTextColor(color);
        }

        titleView.setGravity(ThemeResources.DimenBuilder
                .create(context)
                .withPrefix(prefix)
                .withDefaultRes(IntResIds.section_header_gravity)
                .withSuffix(suffix)
                .getInteger());

        // setTextSize(float) reads the value as scaled pixels.
        titleView.setTextSize(ThemeResources.DimenBuilder
                .create(context)
                .withPrefix(prefix)
                .withDefaultRes(ConfigKeys.section_header_text_size)
                .withSuffix(suffix)
                .getDimen());

        final int line = ThemeResources.DimenBuilder
                .create(context)
                .withPrefix(prefix)
                .withDefaultRes(IntResIds.section_header_max_lines)
                .withSuffix(suffix)
                .getInteger();
        // A negative limit such as -1 means no limit and is mapped to Integer.MAX_VALUE.
        titleView.setMaxLines(line < 0 ? Integer.MAX_VALUE : line);

    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTopMargin(int margin) {
        // Only LinearLayout params carry this topMargin; with other params the margin is left
        // unchanged.
        if (titleView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams params = (LayoutParams) titleView.getLayoutParams();
            params.topMargin = margin;
        }
    }

    public void setSidePadding(int padding) {
        // Only the left and right padding change; the top and bottom padding are kept.
        rowView.setPadding(
                padding,
                rowView.getPaddingTop(),
                padding,
                rowView.getPaddingBottom());
    }

}
