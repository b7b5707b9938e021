/*
 * Styles a PagerSlidingTabStrip from theme resources. Text, indicator, background and per-state
 * tab colors are looked up with an optional prefix that selects a themed variant. Sizes, caps and
 * text style come from unprefixed dimension and integer resources. Indicator color, background
 * color and text style are applied only when their lookup returns a value.
 */
package app.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import res.ColorRes;
import app.res2.ConfigKeys;
import app.res2.IntResIds;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.ThemeResources;
import com.selbero.azimov.view.PagerSlidingTabStrip;

public class TabStripStyler {

    public static void applyDefaultStyle(PagerSlidingTabStrip tabs) {
        applyStyle(tabs, null);
    }

    public static void applyStyle(PagerSlidingTabStrip tabs, String prefix) {
        // A null prefix becomes "", so the builders fall back to the default resources.
        String safePrefix = prefix == null ? "" : prefix;
        Context context = Controller.getAppContext();

        // The order matters: the selected state is listed before the empty catch-all, so selected
        // tabs get the selected color.
        ColorStateList tsl = new ColorStateList(new int[][] {
                new int[] {android.R.attr.state_selected }, //selected
                new int[] {} //default
        },new int[] {
                ThemeResources.ColorBuilder.create(context)
                        .withDefaultRes(ColorRes.tabTextSelected)
                        .withPrefix(safePrefix)
                        .getColor(),
                ThemeResources.ColorBuilder.create(context)
                        .withDefaultRes(ColorRes.tabText)
                        .withPrefix(safePrefix)
                        .getColor()
        });

        tabs.setTextColor(tsl);
        tabs.setIndicatorHeight(ThemeResources.DimenBuilder.create(context)
                .withDefaultRes(ConfigKeys.tabIndicatorHeight)
                .getInt());
        // The underline is always hidden, whatever the theme says.
        tabs.setUnderlineHeight(0);
        tabs.setDividerColorResource(ColorRes.tabDivider);
        tabs.setTabPaddingLeftRight(ThemeResources.DimenBuilder.create(context)
                .withDefaultRes(ConfigKeys.tabPaddingLeftRight)
                .getInt());
        tabs.setTextSize(ThemeResources.DimenBuilder.create(context)
                .withDefaultRes(ConfigKeys.tabTextSize)
                .getInt());
        // Caps are on only when the integer resource equals 1.
        tabs.setAllCaps(ThemeResources.DimenBuilder.create(context)
                .withDefaultRes(IntResIds.tabAllCaps)
                .getInteger() == 1);

        Integer indicatorColor = ThemeResources.ColorBuilder.create(context)
                .withDefaultRes(ColorRes.tabIndicator)
                .withPrefix(safePrefix)
                .getColor();
        if (indicatorColor != null) {
            tabs.setIndicatorColor(indicatorColor);
        }

        Integer backgroundColor = ThemeResources.ColorBuilder.create(context)
                .withDefaultRes(ColorRes.tabBackground)
                .withPrefix(safePrefix)
                .getColor();
        if (backgroundColor != null) {
            tabs.setBackgroundColor(backgroundColor);
        }

        Integer textStyle = ThemeResources.DimenBuilder.create(context)
                .withDefaultRes(IntResIds.tabTextStyle)
                .getInteger();
        if (textStyle != null) {
            tabs.setTextStyle(textStyle);
        }

        Drawable pressed = ThemeResources.DrawableBuilder.create(context).withResource(ColorRes.tabPressed).withPrefix(safePrefix).build();
        Drawable active = ThemeResources.DrawableBuilder.create(context).withResource(ColorRes.tabSelected).withPrefix(safePrefix).build();
        Drawable empty = ThemeResources.DrawableBuilder.create(context).withResource(ColorRes.tabDefault).withPrefix(safePrefix).build();
        Drawable normal = ThemeResources.DrawableBuilder.create(context).withResource(ColorRes.tabDefault).withPrefix(safePrefix).build();

        // A StateListDrawable uses its first matching entry, so pressed wins over selected, and
        // the empty state set last catches everything else.
        StateListDrawable tabBackground = new StateListDrawable();
        tabBackground.addState(new int[]{android.R.attr.state_pressed}, pressed);
        tabBackground.addState(new int[]{android.R.attr.state_selected}, active);
        tabBackground.addState(new int[]{android.R.attr.state_empty}, empty);
        tabBackground.addState(new int[]{}, normal);

        tabs.setTabBackgroundStateListDrawable(tabBackground);
    }
}
