package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import app.util.AppUtil;

/**
 * ScrollView that limits its height to a maximum
 */
public class MaxHeightScrollView extends ScrollView {

    /**
     * The max height of the view
     */
    private int maxHeight = -1;

    /**
     * Constructor
     *
     * @param context the context to use
     * @param attrs   the attributes to use to create the view
     */
    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int newHeightSpec = heightMeasureSpec;

        // -1 means no limit. Once a max is set, the height becomes AT_MOST that value, and the
        // parent's own height spec is ignored.
        if (this.maxHeight > -1) {
            newHeightSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        }

        super.onMeasure(widthMeasureSpec, newHeightSpec);
    }

    /**
     * Set the max height
     *
     * @param attr the dp value for max height
     */
    public void setMaxHeight(int attr) {
        // The int version takes dp and converts it to pixels. The double version treats its
        // argument as pixels and truncates any fraction.
        this.maxHeight = AppUtil.dpToPx(attr);
    }

    /**
     * Set the max height
     *
     * @param attr the max height in pixels
     */
    public void setMaxHeight(double attr) {
        this.maxHeight = (int) attr;
    }
}
