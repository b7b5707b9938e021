/*
 * TextView that applies the app's default font and implements Checkable, adding
 * android:state_checked to its drawable state while checked so state-list drawables and colors can
 * show it. Typeface changes go through CustomFontManager first and fall back to the platform
 * typeface.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Checkable;

import androidx.appcompat.widget.AppCompatTextView;

import app.util.CustomFontManager;

public class AzimovTextView extends AppCompatTextView implements Checkable {
    private static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };

    private boolean checked;

    public AzimovTextView(Context context) {
        super(context);
        injectDependencies(context);
    }

    private void injectDependencies(Context context) {
        if (!isInEditMode()) {
            CustomFontManager.getInstance(context).applyDefaultFont(this);
        }
    }

    public AzimovTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        injectDependencies(context);
    }

    public AzimovTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        injectDependencies(context);
    }

    /**
     * The style goes through the overridden setTypeface, and injectDependencies is not called from
     * this constructor.
     */
    public AzimovTextView(Context context, int style) {
        super(context);
        setTypeface(null, style);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    /**
     * Asks the base for one extra slot so state_checked fits; for example, extraSpace 0 becomes 1.
     */
    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    /**
     * An unchanged value returns early with no refresh; toggle always flips and refreshes.
     */
    @Override
    public void setChecked(boolean checked) {
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        refreshDrawableState();
    }

    /**
     * In edit mode the base typeface is used directly; otherwise it is used only when
     * applyFontStyleForced returns false.
     */
    @Override
    public void setTypeface(Typeface tf, int style) {
        if (isInEditMode()) {
            super.setTypeface(tf, style);
        } else if (!CustomFontManager.getInstance(this.getContext()).applyFontStyleForced(this, style, true)) {
            super.setTypeface(tf, style);
        }
    }

    @Override
    public void toggle() {
        checked = !checked;
        refreshDrawableState();
    }

}
