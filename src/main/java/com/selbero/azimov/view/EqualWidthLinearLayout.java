package com.selbero.azimov.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * This class makes a linear layout have children which are
 * equal width
 */
public class EqualWidthLinearLayout extends LinearLayout {

    public EqualWidthLinearLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //First measure all the views normally first
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // After the normal pass, the leftover width is spread evenly across all children.
        final int childCount = this.getChildCount();
        if (childCount > 0) {
            int childrenWidth = 0;
            View child = null;
            for (int i = 0; i < childCount; i++) {
                child = this.getChildAt(i);
                if (child != null) {
                    //First sum up the total width
                    childrenWidth += child.getMeasuredWidth();
                }
            }

            int measuredWidth = this.getMeasuredWidth() - this.getPaddingLeft() - this.getPaddingRight();
            // Children are only widened, never shrunk, when their total is below this layout's
            // width.
            if (measuredWidth > childrenWidth) {
                // Integer division drops the remainder, for example 10 pixels over 3 children
                // gives 3 each and leaves 1 unused.
                int extraWidth = (measuredWidth - childrenWidth) / childCount;
                int childHeightSpec;
                //Now we're going to go through our children
                //and remeasure them with an extra width
                //divided equally between each
                for (int i = 0; i < childCount; i++) {
                    child = this.getChildAt(i);
                    // Every child is assumed to carry LinearLayout params; any other type would
                    // fail this cast.
                    LayoutParams params = (LayoutParams) child.getLayoutParams();
                    childHeightSpec = EqualWidthLinearLayout.getChildMeasureSpec(
                            heightMeasureSpec,
                            this.getPaddingTop() + this.getPaddingBottom(),
                            params.height);
                    // Each child keeps its own measured width plus the equal share, so widths grow
                    // by the same amount rather than becoming identical.
                    child.measure(
                            MeasureSpec.makeMeasureSpec(extraWidth + child.getMeasuredWidth(), MeasureSpec.EXACTLY),
                            childHeightSpec);
                }
            }
        }
    }
}
