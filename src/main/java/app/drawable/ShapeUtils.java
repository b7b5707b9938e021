package app.drawable;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

/**
 * Static helpers for corner radii and padding, keyed by the same corner bitmask (1 top left, 2 top
 * right, 4 bottom right, 8 bottom left).
 */
public abstract class ShapeUtils {

    /**
     * Adds padding to the existing padding on each call, so calling it twice pads twice.
     */
    public static void applyCornerPadding(View v, float cp, int cornerMask) {
        // if the view has no width yet, apply again right before it is drawn
        if (v.getWidth() == 0) {
            // Holding the view weakly lets the pending listener avoid keeping a detached view
            // alive.
            WeakReference<View> viewRefs = new WeakReference<View>(v);
            v.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    View view = viewRefs.get();
                    if (view != null) {
                        applyCornerPadding(view, cp, cornerMask);
                        view.getViewTreeObserver().removeOnPreDrawListener(this);
                    }
                    // Returning false cancels the current draw pass, so the view is drawn again
                    // with the new padding.
                    return false;
                }
            });
        }

        // radius
        float radiusCutoff = Math.min(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, cp, v.getResources().getDisplayMetrics()),
                Math.min(v.getHeight() / 2,
                        v.getWidth() / 2));

        // offset of the corner arc's 45 degree point
        float radian = (float) Math.sin(Math.toRadians(45)) * radiusCutoff;
        // At 45 degrees the x and y offsets are equal, so both values match. For a 20 px radius
        // each is about 14.14, and the padding becomes round(20 - 14.14) = 6.
        float p0 = (float) Math.sin(Math.toRadians(45)) * radiusCutoff;

        int cornerLeft = Math.round(radiusCutoff - radian);
        int cornerTop = Math.round(radiusCutoff - p0);
        int pleft = 0;
        int pright = 0;
        int ptop = 0;
        int pbottom = 0;

        // each rounded corner pads the two sides that meet at it
        // top left
        if ((cornerMask & 1) == 1) {
            // Two corners on the same side set the same value rather than adding to each other.
            pleft = cornerLeft;
            ptop = cornerTop;
        }

        // top right
        if ((cornerMask & 2) == 2) {
            pright = cornerLeft;
            ptop = cornerTop;
        }

        // bottom right
        if ((cornerMask & 4) == 4) {
            pright = cornerLeft;
            pbottom = cornerTop;
        }


        // bottom left
        if ((cornerMask & 8) == 8) {
            pleft = cornerLeft;
            pbottom = cornerTop;
        }

        // apply padding
        v.setPadding(v.getPaddingLeft() + pleft,
                v.getPaddingTop() + ptop,
                v.getPaddingRight() + pright,
                v.getPaddingBottom() + pbottom);

    }

    /**
     *
     * @return corner radii for setCornerRadii
     */
    public static float[] cornerRadii(float cp, int cornerMask) {
        // Eight values hold one x,y pair per corner, clockwise from top left. Corners whose bit is
        // clear stay 0, which keeps them square.
        float[] radii = new float[8];

        // top left
        if ((cornerMask & 1) == 1) {
            radii[0] = radii[1] = cp;
        }

        // top right
        if ((cornerMask & 2) == 2) {
            radii[2] = radii[3] = cp;
        }

        // bottom right
        if ((cornerMask & 4) == 4) {
            radii[4] = radii[5] = cp;
        }


        // bottom left
        if ((cornerMask & 8) == 8) {
            radii[6] = radii[7] = cp;
        }

        return radii;

    }

    /**
     * Sets the gradient's direction from an angle in degrees, as android:angle reads it (0 left to
     * right, 90 bottom to top), in steps of 45.
     */
    public static void setGradientAngle(android.graphics.drawable.GradientDrawable drawable, int angle) {
        drawable.setOrientation(android.graphics.drawable.GradientDrawable.Orientation.values()[Math.floorMod((270 - angle) / 45, 8)]);
    }
}
