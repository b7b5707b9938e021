/*
 * Fetches the listDivider drawable once in the constructor. Each onDraw pass sets its bounds under
 * every attached child, and nothing is drawn when the theme has no divider.
 */
package survey

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.drawable.Drawable

import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView item decoration that draws the theme's list divider below each item,
 * between the parent's left and right padding.
 */
internal class SurveyDividerDecoration(context: Context) : RecyclerView.ItemDecoration() {

    private val attributes = intArrayOf(
            android.R.attr.listDivider
    )

    private val divider: Drawable?
    private val styledAttributes: TypedArray

    init {
        styledAttributes = context.obtainStyledAttributes(attributes)
        divider = styledAttributes.getDrawable(0)
        // The array is recycled right after the read; the drawable stays usable, but
        // styledAttributes must not be read again.
        styledAttributes.recycle()
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val left = parent.paddingLeft
        val right = parent.width - parent.paddingRight
        val childCount = parent.childCount

        if (divider == null) {
            return
        }

        for (i in 0 until childCount) {

            val child = parent.getChildAt(i)

            val params = child?.layoutParams as RecyclerView.LayoutParams

            val top = child.bottom + params.bottomMargin
            // A child whose bottom is 300, with bottomMargin 8 and a 2 px tall divider, gets a
            // divider from top 308 to bottom 310.
            val bottom = top + divider.intrinsicHeight
            divider.setBounds(left, top, right, bottom)
            divider.draw(canvas)
        }

    }
}
