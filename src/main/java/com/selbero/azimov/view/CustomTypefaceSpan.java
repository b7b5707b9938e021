/*
 * Text span that forces a given Typeface for both drawing and measuring, and fakes bold or italic
 * when the text's previous style asked for one that the new typeface lacks.
 */
package com.selbero.azimov.view;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public class CustomTypefaceSpan extends TypefaceSpan {
    private final Typeface typeface;

    public CustomTypefaceSpan(final String family, final Typeface type) {
        super(family);
        typeface = type;
    }

    @Override
    public void updateDrawState(final TextPaint textPaint) {
        applyTypeface(textPaint, typeface);
    }

    @Override
    public void updateMeasureState(final TextPaint paint) {
        applyTypeface(paint, typeface);
    }

    private static void applyTypeface(final Paint paint, final Typeface tf) {
        final Typeface old = paint.getTypeface();
        final int oldStyle = old == null ? Typeface.NORMAL : old.getStyle();
        // These are the style bits the old paint had that the new typeface cannot supply; e.g. an
        // old BOLD_ITALIC (3) with an ITALIC typeface (2) gives 3 & ~2 = 1, so only bold is faked.
        final int fake = oldStyle & ~tf.getStyle();

        if ((fake & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }

        if ((fake & Typeface.ITALIC) != 0) {
            // A negative skew slants the glyphs to simulate italic.
            paint.setTextSkewX(-0.25f);
        }

        paint.setTypeface(tf);
        // Subpixel positioning is switched on for all text under this span.
        paint.setFlags(paint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}
