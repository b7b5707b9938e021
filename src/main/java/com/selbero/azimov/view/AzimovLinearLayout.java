/*
 * LinearLayout that calls one optional listener after each size change, once the base class has
 * handled it.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class AzimovLinearLayout extends LinearLayout {
    private OnSizeChangedListener sizeChangedListener;

    public AzimovLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The listener gets no sizes and must read them from this view; this also fires on the
        // first layout, when the old size is 0x0.
        if (null != sizeChangedListener) {
            sizeChangedListener.onLayoutSizeChanged();
        }
    }

    /* Interface and setters */
    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        // Only one listener is kept; a new one replaces it and null turns notifications off.
        this.sizeChangedListener = listener;
    }

    public interface OnSizeChangedListener {
        void onLayoutSizeChanged();
    }
}
