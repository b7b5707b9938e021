package transition

import android.graphics.drawable.Drawable
import android.view.View
import app.ui.drawable.DrawableCallback

/** A target that supports [Transition]s. */
interface TransitionTarget : DrawableCallback {

    /** The current [Drawable] on this target. */
    val placeholder: Drawable?

    /** The [View] that renders the animation. */
    val view: View
}
