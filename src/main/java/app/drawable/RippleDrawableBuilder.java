/*
 * Builds a rounded-rectangle background drawable, optionally wrapped in a ripple, from chained
 * setters. The setters only store raw values, and nothing is computed until build(). build()
 * converts the stroke width and corner radius from dp to pixels with the context's display
 * metrics, gets per-corner radii from ShapeUtils.cornerRadii and paints a GradientDrawable. When a
 * ripple color is set, that drawable becomes the ripple's content and a ShapeDrawable of the same
 * shape becomes its mask.
 */
package app.drawable;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.TypedValue;

public class RippleDrawableBuilder {

    /**
     * Null makes build() return the plain shape with no ripple.
     */
    private Integer rippleColor;
    /**
     * Null makes the stroke take the fill color.
     */
    private Integer strokeColor;
    /**
     * In dp; build() rounds it to pixels, e.g. 1 at density 2.0 gives 2 px.
     */
    private int strokeWidth = 0;
    private int fillColor = 0;
    private float cornerRadius = 0;
    /**
     * Bitmask read by ShapeUtils.cornerRadii: 1 top-left, 2 top-right, 4 bottom-right, 8
     * bottom-left; a corner whose bit is clear stays square.
     */
    private int cornerFlags;
    private final Context context;

    private RippleDrawableBuilder(Context context) {
        this.context = context;
    }

    public static RippleDrawableBuilder create(Context context) {
        return new RippleDrawableBuilder(context);
    }

    public RippleDrawableBuilder setFillColor(int rid) {
        this.fillColor = rid;
        return this;
    }

    public RippleDrawableBuilder setCornerRadius(float rid, int flags) {
        this.cornerFlags = flags;
        this.cornerRadius = rid;
        return this;
    }

    public RippleDrawableBuilder setRippleColor(int rid) {
        this.rippleColor = rid;
        return this;
    }

    public RippleDrawableBuilder setStrokeColor(int rid) {
        this.strokeColor = rid;
        return this;
    }

    public RippleDrawableBuilder setStrokeWidth(int rid) {
        this.strokeWidth = rid;
        return this;
    }

    public Drawable build() {

        int stroke = Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                strokeWidth,
                context.getResources().getDisplayMetrics()));

        // the stroke color, falls back to the fill color
        int strokeUsed = this.strokeColor == null ? fillColor : this.strokeColor;

        float radius = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                cornerRadius,
                context.getResources().getDisplayMetrics());

        // Eight values, two per corner, e.g. a radius of 8 px with flags 3 gives
        // {8,8,8,8,0,0,0,0}.
        float[] corners = ShapeUtils.cornerRadii(radius, cornerFlags);

        // the shape, also the content of the ripple
        final GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setCornerRadii(corners);
        gd.setColor(fillColor);
        gd.setStroke(stroke, strokeUsed);

        // ripple not used
        if (rippleColor == null) {
            return gd;
        }

        // ripple
        final ColorStateList rippleColors = ColorStateList.valueOf(rippleColor);

        // radii
        final RoundRectShape rr = new RoundRectShape(corners, null, null);

        // mask
        final ShapeDrawable sd = new ShapeDrawable(rr);

        // The mask uses the same radii as the content, so the ripple is clipped to the rounded
        // outline.
        return new RippleDrawable(rippleColors, gd, sd);
    }

}
