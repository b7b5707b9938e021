/*
 * Draws text in the span's color but with its alpha replaced by a float from setAlpha, applied
 * each time updateDrawState runs.
 */
package com.selbero.azimov.view;

import android.graphics.Color;
import android.os.Parcel;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;

public class AlphaColorSpan extends ForegroundColorSpan {

    private float alpha;

    public AlphaColorSpan(final int color) {
        super(color);
    }

    private int currentColor() {
        final int color = getForegroundColor();
        // Alpha 0.5 gives (int) 127.5 = 127; alpha starts at 0, so before setAlpha the text is
        // drawn fully transparent.
        return Color.argb((int) (alpha * 255), Color.red(color), Color.green(color), Color.blue(color));
    }

    public void setAlpha(final float a) {
        this.alpha = a;
    }

    @Override
    public void updateDrawState(final TextPaint ds) {
        ds.setColor(currentColor());
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
        dest.writeFloat(alpha);
    }

}
