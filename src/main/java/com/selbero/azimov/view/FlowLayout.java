package com.selbero.azimov.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import app.res2.ConfigKeys;
import res.Styleables;

/**
 * Layout that arranges its children in rows, wrapping to a new row when needed
 */
public class FlowLayout extends ViewGroup {

    /**
     * The max rows
     */
    private int maxRows;

    /**
     * The horizontal spacing
     */
    private int horizontalSpacing;

    /**
     * The vertical spacing
     */
    private int verticalSpacing;

    /**
     * Create the flow layout with an attribute set and a default style
     */
    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // read attributes
        readAttributes(attrs);

        // and read the dimensions
        readDimensions();
    }

    /**
     * Create the flow layout but with an attribute set
     */
    public FlowLayout(Context context, AttributeSet attrs) {
        // Delegating already reads attributes and dimensions. The second readAttributes call only
        // reads maxRows again.
        this(context, attrs, 0);

        // read attributes
        readAttributes(attrs);
    }

    /**
     * Read the dimensions
     */
    private void readDimensions() {
        this.horizontalSpacing = getResources().getDimensionPixelSize(ConfigKeys.flowHorizontalSpacing);
        this.verticalSpacing = getResources().getDimensionPixelSize(ConfigKeys.flowVerticalSpacing);
    }

    /**
     * Read the attributes
     *
     * @param attrs the attributes
     */
    private void readAttributes(AttributeSet attrs) {
        Resources.Theme theme = getContext().getTheme();

        TypedArray a = theme.obtainStyledAttributes(attrs, Styleables.flowLayout, 0, 0);

        try {
            // A maxRows of 0 means the number of rows is unlimited.
            this.maxRows = a.getInteger(Styleables.flowLayoutMaxRows, 0);
        } finally {
            a.recycle();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int paddingLeft = this.getPaddingLeft();
        int paddingTop = this.getPaddingTop();
        int totalWidth = r - l;
        int rows = 0;

        int accumulatedHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            // get the child
            View child = getChildAt(i);

            if (child.getVisibility() != View.GONE) {
                // get the measured width, height
                int width = child.getMeasuredWidth();
                int height = child.getMeasuredHeight();

                // store the max height
                accumulatedHeight = Math.max(height, accumulatedHeight);

                // check if we go over the width of the container
                if (paddingLeft + width + this.getPaddingRight() > totalWidth) {
                    // increment rows
                    rows++;

                    // check if we should ignore the rest of the children
                    if (this.maxRows != 0 && rows >= this.maxRows) {
                        break;
                    }

                    // relayout on current left and new top
                    paddingLeft = getPaddingLeft();
                    // The next row sits below the tallest child seen so far, and that includes the
                    // child that just wrapped.
                    paddingTop += verticalSpacing + accumulatedHeight;

                    // store the height
                    accumulatedHeight = height;
                }

                // lay out the child at the current top and left
                child.layout(paddingLeft, paddingTop, paddingLeft + width, paddingTop + height);

                // update paddingLeft
                paddingLeft += width + horizontalSpacing;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        // With an UNSPECIFIED width spec, the row width falls back to 100px.
        int totalWidth = resolveSize(100, widthMeasureSpec);
        int accumulatedHeight = 0;
        int totalHeight = 0;

        int rows = 0;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);

            if (child.getVisibility() != View.GONE) {
                // measure the child
                child.measure(getChildMeasureSpec(widthMeasureSpec, 0, child.getLayoutParams().width), getChildMeasureSpec(heightMeasureSpec, 0, child.getLayoutParams().height));

                // get the measured with and height
                int childWidth = child.getMeasuredWidth();
                int childHeight = child.getMeasuredHeight();

                // store the highest height
                accumulatedHeight = Math.max(childHeight, accumulatedHeight);

                // if are past the max width, we should start a new row
                if (paddingLeft + childWidth + this.getPaddingRight() > totalWidth) {
                    // increment rows
                    rows++;

                    // check if the rows exceeds our rows
                    if (this.maxRows != 0 && rows >= this.maxRows) {
                        break;
                    }

                    paddingLeft = getPaddingLeft();
                    // This matches onLayout so that the measured height agrees with where rows are
                    // placed. Change the two together.
                    paddingTop += verticalSpacing + accumulatedHeight;
                    accumulatedHeight = childHeight;
                }

                // move to the next left position
                paddingLeft += childWidth + horizontalSpacing;
            }
        }

        // add up total height and set the measured dimension
        int height = totalHeight + paddingTop + accumulatedHeight + getPaddingBottom();
        setMeasuredDimension(totalWidth, resolveSize(height, heightMeasureSpec));
    }
}
