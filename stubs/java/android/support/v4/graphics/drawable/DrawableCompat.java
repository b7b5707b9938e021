// Stand-in for the old support library's DrawableCompat (com.android.support, not served here; its
// AndroidX successor is in): the MultiSlider widget (io.apptik.widget:multislider 1.2) calls it;
// hands on to androidx as Jetifier would rewrite it.
package android.support.v4.graphics.drawable;

import android.graphics.drawable.Drawable;

public class DrawableCompat {
    public static Drawable wrap(Drawable drawable) {
        return androidx.core.graphics.drawable.DrawableCompat.wrap(drawable);
    }

    public static void setTint(Drawable drawable, int tint) {
        androidx.core.graphics.drawable.DrawableCompat.setTint(drawable, tint);
    }
}
