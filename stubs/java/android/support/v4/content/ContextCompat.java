// Stand-in for the old support library's ContextCompat (com.android.support, not served here; its
// AndroidX successor is in): the MultiSlider widget (io.apptik.widget:multislider 1.2, built
// against the support library) calls it; hands on to androidx as Jetifier would rewrite it.
package android.support.v4.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ContextCompat {
    public static Drawable getDrawable(Context context, int id) {
        return androidx.core.content.ContextCompat.getDrawable(context, id);
    }
}
