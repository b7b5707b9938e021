package com.pritelor.library.feature.surveys.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the discrete seek bar library that the survey slider extends (not to be had here):
 * a track with a thumb over whole values from min to max, which the user drags or taps, telling
 * its listener of each change.
 */
public class DiscreteSeekBar extends View {

    /** Told of each change of the value, and whether the user made it. */
    public interface OnProgressChangeListener {
        void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser);

        void onStartTrackingTouch(DiscreteSeekBar seekBar);

        void onStopTrackingTouch(DiscreteSeekBar seekBar);
    }

    protected int thumbWidth;
    protected int thumbOffset;
    private int min = 0;
    private int max = 100;
    private int progress = 0;
    private final Paint scrubber = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint indicator = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnProgressChangeListener listener;

    /**
     * Starts from fixed values (min 0, max 100, value 0, a 24dp thumb, fixed colors) and ignores
     * any dsb_ attributes in the layout, which the library's seek bar reads.
     */
    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbWidth = (int) (24 * getResources().getDisplayMetrics().density);
        scrubber.setColor(0xFF757575);
        indicator.setColor(0xFF1565C0);
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
        setProgress(progress);
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
        setProgress(progress);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int value) {
        changeProgress(value, false);
    }

    public void setIndicatorColor(int color) {
        indicator.setColor(color);
        invalidate();
    }

    public void setScrubberColor(int color) {
        scrubber.setColor(color);
        invalidate();
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    private void changeProgress(int value, boolean fromUser) {
        int clamped = Math.max(min, Math.min(max, value));
        if (clamped != progress) {
            progress = clamped;
            invalidate();
            if (listener != null) listener.onProgressChanged(this, progress, fromUser);
        }
    }

    private float trackStart() {
        return getPaddingLeft() + thumbOffset + thumbWidth / 2f;
    }

    private float trackWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight() - 2 * (thumbOffset + thumbWidth / 2f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = thumbWidth + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    /**
     * Draws only the track and a filled thumb. The library's seek bar also pops up a floating
     * bubble with the current value while the user drags; that bubble never appears here.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float y = (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f + getPaddingTop();
        float x = trackStart() + (max > min ? trackWidth() * (progress - min) / (max - min) : 0);
        scrubber.setStrokeWidth(thumbWidth / 6f);
        canvas.drawLine(trackStart(), y, trackStart() + trackWidth(), y, scrubber);
        canvas.drawCircle(x, y, thumbWidth / 2f, indicator);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) listener.onStartTrackingTouch(this);
                // fall through: a tap moves the thumb too
            case MotionEvent.ACTION_MOVE:
                float fraction = trackWidth() > 0 ? (event.getX() - trackStart()) / trackWidth() : 0;
                changeProgress(min + Math.round(fraction * (max - min)), true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) listener.onStopTrackingTouch(this);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
