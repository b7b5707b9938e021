/*
 * Extension functions that set a view's visibility to gone, invisible or visible.
 */
package app.carousel

import android.view.View

internal fun View.hide() {
    this.visibility = View.GONE
}

internal fun View.makeInvisible() {
    this.visibility = View.INVISIBLE
}

internal fun View.show() {
    this.visibility = View.VISIBLE
}
