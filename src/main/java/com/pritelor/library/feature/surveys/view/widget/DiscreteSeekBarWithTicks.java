/*
 * Extends a discrete seek bar so it draws a tick drawable at every step position on top of the
 * normal bar. Construction reads the tick drawable and its optional tint list and tint mode from
 * XML attributes, then tints a mutated copy. The tick's drawable state follows the view's drawable
 * state. Each draw pass, after the base bar is drawn, stamps the tick once per value from min to
 * max across the track.
 */
package com.pritelor.library.feature.surveys.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PorterDuff.Mode;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import resources.SeekBarTickStyleable;

public class DiscreteSeekBarWithTicks extends DiscreteSeekBar {

    /**
     * A null drawable means no ticks are drawn.
     */
    private Drawable tickMark = null;

    /**
     * These flags record whether each attribute was given, so an absent tint leaves the drawable's
     * own tint untouched.
     */
    private boolean hasTickTint     = false;
    private boolean hasTickTintMode = false;

    private ColorStateList tickTintList = null;
    private Mode           tickTintMode = null;

    public DiscreteSeekBarWithTicks(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs, 0);
    }

    private void applyTickTint() {
        if (tickMark != null && (hasTickTint || hasTickTintMode)) {
            // Mutating first stops the tint from spreading to other drawables that share this
            // one's constant state; the tint itself is only applied on API 21 and later.
            tickMark = tickMark.mutate();
            if (Build.VERSION.SDK_INT >= 21) {
                if (hasTickTint) {
                    tickMark.setTintList(tickTintList);
                }
                if (hasTickTintMode) {
                    tickMark.setTintMode(tickTintMode);
                }
            }
            if (tickMark.isStateful()) {
                tickMark.setState(getDrawableState());
            }
        }
    }

    private void drawTickMarks(Canvas canvas) {
        if (tickMark != null && !isInEditMode()) {
            // count is the number of steps, so min 0 and max 4 give 4 steps and five ticks; a
            // count of 1 or less draws nothing.
            int count = Math.abs(getMax() - getMin());
            if (count > 1) {
                int w = tickMark.getIntrinsicWidth();
                int h = tickMark.getIntrinsicHeight();
                // Half sizes centre the drawable on the origin, and a negative intrinsic size
                // becomes a 2 by 2 box.
                w = w >= 0 ? w / 2 : 1;
                h = h >= 0 ? h / 2 : 1;
                tickMark.setBounds(-w, -h, w, h);
                // Horizontal distance between ticks across the usable track width
                float spacing = (getWidth() - getPaddingLeft() - getPaddingRight() - 2 * (thumbOffset + (thumbWidth
                        / 2))) / (float) count;
                // Saving here lets restoreToCount undo all the translations below, so the canvas
                // is left as it was received.
                int saveCount = canvas.save();
                // The origin moves to the first thumb centre and the vertical middle of the padded
                // area; each loop step then shifts by spacing, so the last tick lands at the
                // track's far end.
                canvas.translate(getPaddingLeft() + thumbOffset + (thumbWidth / 2), (getHeight() - getPaddingTop()
                        - getPaddingBottom()) / 2 + getPaddingTop());
                for (int i = 0; i <= count; i++) {
                    tickMark.draw(canvas);
                    canvas.translate(spacing, 0);
                }
                canvas.restoreToCount(saveCount);
            }
        }
    }

    @SuppressLint({"CustomViewStyleable", "PrivateResource"})
    private void loadAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        // defStyleAttr is always 0 here, because the only constructor passes 0.
        TypedArray a = context.obtainStyledAttributes(attrs, SeekBarTickStyleable.attrs, defStyleAttr, 0);
        setTickMark(a.getDrawable(SeekBarTickStyleable.tickMark));
        if (a.hasValue(SeekBarTickStyleable.tickMarkTintMode)) {
            // Any unmatched value falls back to the current mode, which is still null at this
            // point.
            tickTintMode = parseTintMode(a.getInt(SeekBarTickStyleable.tickMarkTintMode, -1), tickTintMode);
            hasTickTintMode = true;
        }

        if (a.hasValue(SeekBarTickStyleable.tickMarkTint)) {
            tickTintList = a.getColorStateList(SeekBarTickStyleable.tickMarkTint);
            hasTickTint = true;
        }
        a.recycle();
        // This runs again because the call inside setTickMark happened before the tint fields were
        // read.
        applyTickTint();
    }

    /**
     * Maps the attribute's integer values to PorterDuff modes, and returns defaultMode for any
     * other value.
     */
    private static Mode parseTintMode(int value, Mode defaultMode) {
        switch (value) {
            case 3:
                return Mode.SRC_OVER;
            case 5:
                return Mode.SRC_IN;
            case 9:
                return Mode.SRC_ATOP;
            case 14:
                return Mode.MULTIPLY;
            case 15:
                return Mode.SCREEN;
            case 16:
                return Mode.ADD;
            default:
                return defaultMode;
        }
    }

    private void setTickMark(Drawable tickMark) {
        // Clearing the old drawable's callback stops it from invalidating this view.
        if (this.tickMark != null) {
            this.tickMark.setCallback(null);
        }
        this.tickMark = tickMark;
        if (tickMark != null) {
            tickMark.setCallback(this);
            if (Build.VERSION.SDK_INT >= 23) {
                tickMark.setLayoutDirection(getLayoutDirection());
            }
            if (tickMark.isStateful()) {
                tickMark.setState(getDrawableState());
            }
            applyTickTint();
        }
        invalidate();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        Drawable tickMark = this.tickMark;
        // setState returns true only when the drawable's appearance changed, so a redraw is
        // requested only then.
        if (tickMark != null && tickMark.isStateful() && tickMark.setState(getDrawableState())) {
            invalidateDrawable(tickMark);
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // The ticks are drawn after super, so they paint over the bar.
        super.onDraw(canvas);
        drawTickMarks(canvas);
    }
}
