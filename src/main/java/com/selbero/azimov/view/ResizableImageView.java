/*
 * An image view that sets its height from its measured width. It uses either a fixed
 * width-to-height ratio, set in code or parsed from a "w:h" layout attribute, or the drawable's
 * own proportions. The constructor reads the attribute once, and onMeasure applies the ratio on
 * every layout pass while a drawable is set.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import app.res2.AttrIds;
import app.util.AppLog;

public class ResizableImageView extends androidx.appcompat.widget.AppCompatImageView {

    /**
     * Width divided by height. Any value not above zero, including the initial -1, means no fixed
     * ratio, so onMeasure falls back to the drawable's proportions.
     */
    private double ratio = -1;

    public ResizableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray t = context.obtainStyledAttributes(attrs, AttrIds.resizableImageView);
        if (t != null) {
            String fixedRatio = t.getString(AttrIds.resizableImageViewFixedRatio);
            if (fixedRatio != null) {
                setFixedRatioFromString(fixedRatio.toString());
            }
            t.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();
        if (d != null) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = 0;
            // Height follows the fixed ratio, or the drawable's own aspect ratio when none is set
            if (ratio > 0) {
                // Example: a width of 300 with a 16:9 ratio (about 1.778) gives floor(168.75),
                // which is 168.
                height = (int) Math.floor(width / ratio);
            } else {
                // The float cast keeps the division fractional; a width of 300 with a 200x100
                // drawable gives 150.
                height = (int) Math.floor((float) width * d.getIntrinsicHeight() / d.getIntrinsicWidth());
            }
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setFixedRatio(float ratio) {
        this.ratio = ratio;
    }

    public void setFixedRatioFromString(String ratio) {
        // Only digits, a colon, then digits are accepted; strings such as "1.5:1" or "4/3" leave
        // the current ratio unchanged.
        if (TextUtils.isEmpty(ratio) == false && ratio.matches("\\d+:\\d+") == true) {
            String[] ratios = ratio.split(":");
            double a = Integer.parseInt(ratios[0]);
            double b = Integer.parseInt(ratios[1]);
            this.ratio = a / b;
        }
    }

    @Override
    public void setImageResource(int resId) {
        try {
            super.setImageResource(resId);
        } catch (OutOfMemoryError err) {
            // The out-of-memory error is not rethrown; the method requests garbage collection,
            // then logs the error.
            System.gc();
            AppLog.debugWithError("ResizableImageView", "OutOfMemoryError", err);
        }
    }

}
