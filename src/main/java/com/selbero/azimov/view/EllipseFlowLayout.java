/*
 * Flow layout that places children left to right in wrapping rows, keeps them within maxLines, and
 * counts the overflow in an ellipse view. Only the first child is added directly; later ones wait
 * in a queue. Each onDraw either moves one queued view into the layout or, when the last onLayout
 * counted more rows than maxLines, pushes the last ordinary child back onto the queue and attaches
 * the ellipse child. Adding or removing a child requests a new layout and draw, so this repeats
 * one view per pass.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;
import java.util.Queue;

import app.res2.ConfigKeys;
import app.ui.details.EllipseView;

public class EllipseFlowLayout extends ViewGroup {
    /**
     * Views waiting outside the layout; its size is the number setEllipseSize receives.
     */
    private Queue<View> hiddenViews = new LinkedList<View>();
    private EllipseView ellipseController;
    private int lineCount;
    /**
     * setMaxLines must be called before the first draw, because any line count exceeds the default
     * -1.
     */
    private int maxLines = -1;
    private View ellipseChild;
    /**
     * Cleared once the ellipse child is attached, which stops onDraw from pulling queued views;
     * removeAllViews sets it back.
     */
    private boolean queueEnabled = true;
    private int horizontalSpacing;
    private int verticalSpacing;

    public EllipseFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EllipseFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDimensions();
    }

    /**
     * Detaches the ellipse from any earlier parent, this layout included, and appends it as the
     * last child; setEllipseView must have been called.
     */
    private void attachEllipseChild() {
        queueEnabled = false;

        if (null != ellipseChild.getParent()) {
            ViewGroup parent = (ViewGroup) ellipseChild.getParent();
            parent.removeView(ellipseChild);
        }

        super.addView(ellipseChild);
    }

    private void initDimensions() {
        // Needed because a ViewGroup skips onDraw by default, and the queue logic runs there.
        setWillNotDraw(false);
        horizontalSpacing = getResources().getDimensionPixelSize(ConfigKeys.ellipse_flow_horizontal_spacing);
        verticalSpacing = getResources().getDimensionPixelSize(ConfigKeys.ellipse_flow_vertical_spacing);
    }

    private void updateEllipseSize() {
        ellipseController.setEllipseSize(hiddenViews.size());
    }

    @Override
    public void addView(View child) {
        // Index -1 appends. setEllipseView must precede the second addView, since queuing updates
        // the ellipse.
        if (getChildCount() == 0) {
            addView(child, getChildCount() - 1);
        } else {
            // Queue the view; the ellipse shows how many are waiting
            hiddenViews.add(child);
            updateEllipseSize();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Worked case: three rows with maxLines 2 removes the last child, or the one before it
        // when the ellipse is last, requeues it, and attaches the ellipse the first time.
        if (lineCount > maxLines) {
            View childToRemove = getChildAt(getChildCount() - 1);
            if (childToRemove == ellipseChild) {
                childToRemove = getChildAt(getChildCount() - 2);
            }

            if (null != childToRemove) {
                removeView(childToRemove);
                hiddenViews.add(childToRemove);
                updateEllipseSize();
            }

            if (queueEnabled) {
                attachEllipseChild();
            }

        } else if (!hiddenViews.isEmpty() && queueEnabled) {
            View child = hiddenViews.remove();
            if (child != null) {
                // Inserts before the current last child, keeping that child last; for example,
                // children [A] with B queued become [B, A].
                super.addView(child, getChildCount() - 1);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int xPadding = getPaddingLeft();
        int yPadding = getPaddingTop();
        int width = right - left;

        int lHeight = 0;
        lineCount = 1;

        int childCount = getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View v = getChildAt(i);
            if (v.getVisibility() == GONE) {
                continue;
            }

            int childWidth = v.getMeasuredWidth();
            int childHeight = v.getMeasuredHeight();

            // Example: with width 300, padding 10 on each side, horizontalSpacing 8 and three
            // 120px children, x is 10 and then 138. The third child would end at 266 + 120 + 10 =
            // 396 > 300, so it wraps to x = 10 and lineCount becomes 2.
            if (xPadding + childWidth + getPaddingRight() > width) {
                // Go back to the left padding for x.
                xPadding = getPaddingLeft();

                // Move y down by the line height and start the new line with this child's height
                yPadding = yPadding + verticalSpacing + lHeight;
                lHeight = childHeight;
                lineCount++;
            }
            lHeight = Math.max(childHeight, lHeight);

            v.layout(xPadding, yPadding, xPadding + childWidth, yPadding + childHeight);

            xPadding = xPadding + childWidth + horizontalSpacing;
        }
    }

    @Override
    protected void onMeasure(int wMeasure, int hMeasure) {
        super.onMeasure(wMeasure, hMeasure);

        int xPadding = getPaddingLeft();
        int yPadding = getPaddingTop();
        // With EXACTLY or AT_MOST this is the spec's size; under UNSPECIFIED, the final width is
        // recomputed below from the widest row.
        int wSize = ViewGroup.resolveSize(MeasureSpec.EXACTLY, wMeasure);
        int maxWidth = getPaddingLeft();
        int height = 0;
        int lHeight = 0;

        int childCount = getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View v = getChildAt(i);
            // A child is also skipped when its tag is an Integer equal to View.GONE; its
            // visibility is left unchanged.
            if (v.getVisibility() == GONE || (v.getTag() instanceof Integer && ((Integer) v.getTag()) == View.GONE)) {
                continue;
            }

            v.measure(ViewGroup.getChildMeasureSpec(wMeasure, 0, v.getLayoutParams().width),
                    ViewGroup.getChildMeasureSpec(hMeasure, 0, v.getLayoutParams().height));

            int childWidth = v.getMeasuredWidth();
            int childHeight = v.getMeasuredHeight();

            if (xPadding + childWidth + getPaddingRight() > wSize) {
                // Go back to the left padding for x.
                xPadding = getPaddingLeft();

                // Move y down by the line height and start the new line with this child's height
                yPadding = yPadding + verticalSpacing + lHeight;
                lHeight = childHeight;
            }
            lHeight = Math.max(childHeight, lHeight);

            maxWidth = Math.max(maxWidth, xPadding + childWidth);
            xPadding = xPadding + childWidth + horizontalSpacing;
        }

        // yPadding already includes the top padding; for example, top 10, rows 40 and 30 tall,
        // verticalSpacing 6 and bottom 10 give 10 + 6 + 40 + 30 + 10 = 96.
        height += yPadding + lHeight + getPaddingBottom();

        int hSize = ViewGroup.resolveSize(height, hMeasure);
        if (MeasureSpec.getMode(wMeasure) == MeasureSpec.UNSPECIFIED) {
            wSize = maxWidth + getPaddingRight();
        }
        setMeasuredDimension(wSize, hSize);
    }

    @Override
    public void removeAllViews() {
        queueEnabled = true;
        hiddenViews.clear();
        super.removeAllViews();
    }

    /**
     * Also drops the view from the queue, so a queued view can be removed even though it is not
     * yet a child.
     */
    @Override
    public void removeView(View view) {
        hiddenViews.remove(view);
        super.removeView(view);
    }

    public void setEllipseView(EllipseView ellipseView) {
        this.ellipseController = ellipseView;
        this.ellipseChild = ellipseView.getView();
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }
}
