/*
 * Keeps a horizontally scrolling row of tabs, one for each page of a ViewPager, in step with that
 * pager. setViewPager hooks a page-change listener that moves the indicator as the pager scrolls
 * and marks the selected tab, then passes each event on to the listener set with
 * setOnPageChangeListener. notifyDataSetChanged rebuilds every tab from the adapter's titles with
 * the current style fields, so text and layout setters rebuild while the indicator and underline
 * setters only redraw. onDraw paints a full-width underline, then an indicator under the selected
 * tab, sliding it toward the next tab by the scroll offset.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * The tabs over a ViewPager: one tab for each page (its title), the selected one marked by an
 * indicator line; a tab tap selects its page. Styled by TabStripStyler and the screens.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    protected ViewPager pager;

    private final LinearLayout tabsContainer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Gets each pager event after the strip has updated itself; null means the events are not
     * passed on.
     */
    private ViewPager.OnPageChangeListener delegate;
    private int selected;
    /**
     * The fraction, from 0 up to 1, of the way the pager has scrolled from the selected page
     * toward the next one.
     */
    private float offset;
    private boolean shouldExpand;
    private boolean allCaps = true;
    private ColorStateList textColor;
    /**
     * Sizes are in pixels, scaled from dp by the screen density; the text size is applied with
     * COMPLEX_UNIT_PX for that reason.
     */
    private int textSize = dp(14);
    private int textStyle = Typeface.BOLD;
    private int tabPadding = dp(24);
    private int indicatorHeight = dp(3);
    private int indicatorColor = 0xFF1565C0;
    private int underlineHeight = dp(1);
    private int dividerColor = 0x1A000000;
    private Drawable tabBackground;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the tab row to the strip's width when the tabs are narrower, which the
        // weighted tabs of shouldExpand need.
        setFillViewport(true);
        // View groups skip onDraw by default; the indicator and underline are drawn there.
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // While scrolling, the indicator follows the page at the left edge, so selected
                // may briefly differ from the pager's current item.
                selected = position;
                offset = positionOffset;
                invalidate();
                if (delegate != null) delegate.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                select(position);
                if (delegate != null) delegate.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (delegate != null) delegate.onPageScrollStateChanged(state);
            }
        });
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegate = listener;
    }

    /** Builds the tabs again from the pager's adapter. */
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        // Setters may run before setViewPager; with no pager or adapter the row is left empty and
        // position 0 is selected.
        PagerAdapter adapter = pager == null ? null : pager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            View tab = createTab(i);
            tab.setFocusable(true);
            tab.setOnClickListener(v -> pager.setCurrentItem(position));
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            if (tabBackground != null && tabBackground.getConstantState() != null) {
                // Each tab gets its own copy of the drawable, mutated so that one tab's pressed or
                // selected state does not show on the others.
                tab.setBackground(tabBackground.getConstantState().newDrawable().mutate());
            }
            // With shouldExpand the tabs share the width equally through weight 1; otherwise each
            // is as wide as its title plus padding.
            tabsContainer.addView(tab, shouldExpand
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        select(pager == null ? 0 : pager.getCurrentItem());
    }

    /** A tab for the page at this position: its title. */
    protected View createTab(int position) {
        TextView tab = new TextView(getContext());
        // Reached only from notifyDataSetChanged with a count above 0, so pager and adapter are
        // set here.
        CharSequence title = pager.getAdapter().getPageTitle(position);
        tab.setText(title == null ? "" : title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setAllCaps(allCaps);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tab.setTypeface(null, textStyle);
        if (textColor != null) tab.setTextColor(textColor);
        return tab;
    }

    private void select(int position) {
        selected = position;
        offset = 0;
        // Marking the tab selected lets a ColorStateList text color or a state-list background
        // show it.
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            tabsContainer.getChildAt(i).setSelected(i == position);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        paint.setColor(dividerColor);
        // The underline runs the whole width of the tab row, so it scrolls with the tabs and lies
        // under the indicator.
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, paint);
        View tab = tabsContainer.getChildAt(selected);
        // No tab at selected when the row is empty, so only the underline is drawn.
        if (tab == null) return;
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = tabsContainer.getChildAt(selected + 1);
        // Interpolates both edges, e.g. a tab from 0 to 100, the next from 100 to 180, offset 0.5:
        // the indicator spans 50 to 140.
        if (next != null && offset > 0) {
            left += (next.getLeft() - left) * offset;
            right += (next.getRight() - right) * offset;
        }
        paint.setColor(indicatorColor);
        canvas.drawRect(left, height - indicatorHeight, right, height, paint);
    }

    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        notifyDataSetChanged();
    }

    public void setAllCaps(boolean allCaps) {
        this.allCaps = allCaps;
        notifyDataSetChanged();
    }

    public void setTextColor(ColorStateList textColor) {
        this.textColor = textColor;
        notifyDataSetChanged();
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
        notifyDataSetChanged();
    }

    public void setTextStyle(int textStyle) {
        this.textStyle = textStyle;
        notifyDataSetChanged();
    }

    public void setTabPaddingLeftRight(int padding) {
        this.tabPadding = padding;
        notifyDataSetChanged();
    }

    public void setTabBackgroundStateListDrawable(Drawable background) {
        this.tabBackground = background;
        notifyDataSetChanged();
    }

    public void setIndicatorHeight(int height) {
        this.indicatorHeight = height;
        invalidate();
    }

    public void setIndicatorColor(int color) {
        this.indicatorColor = color;
        invalidate();
    }

    public void setUnderlineHeight(int height) {
        this.underlineHeight = height;
        invalidate();
    }

    public void setDividerColorResource(int resId) {
        // Reads the color through the context's theme, so theme-dependent color resources resolve.
        this.dividerColor = getResources().getColor(resId, getContext().getTheme());
        invalidate();
    }

    private int dp(int value) {
        // E.g. at density 2.0, dp(14) gives 28 pixels; at density 1.5, dp(3) gives 4.5 rounded to
        // 5.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
