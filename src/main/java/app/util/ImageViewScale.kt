package app.util

import android.widget.ImageView
import android.widget.ImageView.ScaleType
import coil.size.Scale

/** How this view's scale type fits an image: whole inside the view, or filling it. */
val ImageView.scale: Scale
    get() = when (scaleType) {
        ScaleType.FIT_START, ScaleType.FIT_CENTER, ScaleType.FIT_END, ScaleType.CENTER_INSIDE -> Scale.FIT
        else -> Scale.FILL
    }
