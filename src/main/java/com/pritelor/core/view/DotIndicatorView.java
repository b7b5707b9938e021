package com.pritelor.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import resources.DotIndicatorStyleable;
import app.res2.ResIdsSecond;

import app.util.AppLog;

/**
 * A simple view that displays a number of dots based on a tied {@link ViewPager}.
 * Each dot is selected/unselected individually.
 */
public class DotIndicatorView extends LinearLayout implements ViewPager.OnPageChangeListener {

    /**
     * The default index of the selected dot.
     */
    private int currentPosition = 0;

    /**
     * The id of the unselected dot.
     */
    private int unselectedDot = ResIdsSecond.resIdLowerV;

    /**
     * The id of the selected dot.
     */
    private int selectedDot = ResIdsSecond.resIdLowerW;

    /**
     * The placeholders (dots) that are used to indicate the currently selected item.
     */
    private final List<ImageView> dots = new ArrayList<>();

    /**
     * The ViewPager that is tied to this view.
     */
    private ViewPager viewPager;

    /**
     * The adapter that {@link #adapterObserver} is registered on.
     */
    private PagerAdapter boundAdapter;

    /**
     * Distance between each dot.
     */
    private int dotMargin;

    /**
     * Listens and rebinds the dots once the {@link PagerAdapter} changes.
     */
    private DataSetObserver adapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            refreshDots();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
            refreshDots();
        }
    };

    /**
     * The listener receiving the events triggered by this object.
     */
    private ViewPager.OnPageChangeListener pageListener;


    /**
     * Public constructor.
     *
     * @param context The context instance.
     * @param attrs   The attributes set to this view in XML.
     */
    public DotIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Creates the dots based on the provided size.
     *
     * @param size The size of data.
     */
    private void createDots(int size) {
        // Old dots are removed from both the layout and the list, so dot index x always matches
        // child index x and page x.
        removeAllViews();
        dots.clear();
        for (int x = 0; x < size; x++) {
            ImageView dot = new ImageView(getContext());
            // The tag carries the page index that the click handler reads back; a non-Integer tag
            // makes the click a no-op.
            dot.setTag(x);
            dot.setImageDrawable(ContextCompat.getDrawable(getContext(), unselectedDot));
            dot.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            dot.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Object tag = view.getTag();
                    if (viewPager == null || !(tag instanceof Integer)) return;
                    int clickedPosition = (int) tag;
                    viewPager.setCurrentItem(clickedPosition);
                }
            });

            // Dots fill the height of the indicator and take only their own width, centred in the
            // row.
            LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            params.setMargins(dotMargin, 0, dotMargin, 0);
            addView(dot, params);
            dots.add(dot);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageListener != null) pageListener.onPageScrollStateChanged(state);
    }

    public void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedAttrs = context.obtainStyledAttributes(attrs, DotIndicatorStyleable.attrs);
            unselectedDot = typedAttrs.getResourceId(DotIndicatorStyleable.unselectedDotAttr, ResIdsSecond.resIdLowerV);
            selectedDot = typedAttrs.getResourceId(DotIndicatorStyleable.selectedDotAttr, ResIdsSecond.resIdLowerW);
            typedAttrs.recycle();
        }
        // The dot margin is fixed at 4dp on each side, so adjacent dots sit 8dp apart; at density
        // 2.0 this is 8px per side.
        dotMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics());
        // Layout previews have no ViewPager, so five sample dots with the second selected are
        // drawn for the editor only.
        if (isInEditMode()) {
            createDots(5);
            setCurrentItem(1);
            requestLayout();
        }
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    @Override
    public void onPageSelected(int position) {
        selectDot(position, false);
        if (pageListener != null) pageListener.onPageSelected(position);
    }

    /**
     * Refreshes the dots based on the viewPager current state.
     */
    public void refreshDots() {
        if (viewPager == null) return;
        // Assumes the bound pager still has an adapter; setViewPager only binds pagers that had
        // one at bind time.
        int count = viewPager.getAdapter().getCount();
        // Dots are rebuilt only when the page count changes, so adapter notifications with the
        // same count just reselect.
        if (count != dots.size()) {
            createDots(count);
        }
        // A selection past the new last page falls back to page 0; with zero pages no dot is drawn
        // as selected.
        if (currentPosition >= count) {
            currentPosition = 0;
        }
        selectDot(currentPosition, false);
    }

    /**
     * Change the selected item based on the provided index.
     *
     * @param position The selected item.
     * @param manual   Whether the viewPager should also be moved to the item, or the selection
     *                 happened as side effect of viewPager change.
     */
    public void selectDot(int position, boolean manual) {
        // The position is stored before the binding check, so a selection made before setViewPager
        // is applied by the later refresh.
        currentPosition = position;
        if (!isInEditMode() && viewPager == null) {
            AppLog.warn("DotIndicatorView", "ViewPager has not been bound.");
            return;
        }
        if (viewPager != null) {
            // Only manual selections move the pager; onPageSelected passes false so a pager change
            // does not feed back into itself.
            if (manual) viewPager.setCurrentItem(position);
        }
        for (int x = 0; x < dots.size(); x++) {
            ImageView dot = dots.get(x);
            if (dot != null) {
                // Every dot is redrawn, so exactly one dot shows as selected when position is in
                // range and none otherwise.
                dot.setImageDrawable(ContextCompat.getDrawable(getContext(), x == position ? selectedDot : unselectedDot));
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageListener != null) pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    /**
     * Sets the initial item for the viewPager and the {@link DotIndicatorView} (based on index).
     *
     * @param position The index of the desirable initially selected item.
     */
    public void setCurrentItem(int position) {
        selectDot(position, true);
    }

    /**
     * Sets a custom {@link ViewPager.OnPageChangeListener} to receive page events.
     *
     * @param listener The listener to receive callbacks.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageListener = listener;
    }

    /**
     * Sets the {@link ViewPager} to be used as {@link DotIndicatorView} tied to.
     *
     * @param pager Sets the {@link ViewPager} to be used as {@link DotIndicatorView} tied to.
     */
    public void setViewPager(ViewPager pager) {
        // Rebinding the same pager is ignored so the observer and page listener are not registered
        // twice.
        if (viewPager == pager) return;
        // A null pager throws here; a pager without an adapter is rejected and leaves any earlier
        // binding in place.
        PagerAdapter adapter = pager.getAdapter();
        if (adapter == null) {
            AppLog.warn("DotIndicatorView", "ViewPager does not have adapter instance.");
            return;
        }
        // Binding to a different pager removes the observer and listener from the previous one.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
            boundAdapter.unregisterDataSetObserver(adapterObserver);
        }
        viewPager = pager;
        boundAdapter = adapter;
        adapter.registerDataSetObserver(adapterObserver);
        pager.addOnPageChangeListener(this);
        refreshDots();
    }
}
