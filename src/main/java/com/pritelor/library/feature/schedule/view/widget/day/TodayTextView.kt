/*
 * Text view that adds a custom today drawable state, so selector drawables and color lists can
 * style the current day.
 */
package com.pritelor.library.feature.schedule.view.widget.day

import android.content.Context
import android.util.AttributeSet
import app.R
import com.selbero.azimov.view.AzimovTextView

class TodayTextView : AzimovTextView {

    private var today = false

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        return if (today) {
            // One extra slot is requested so that STATE_TODAY fits when it is merged into the
            // array.
            val drawableState = super.onCreateDrawableState(extraSpace + 1)
            mergeDrawableStates(drawableState, STATE_TODAY)
            drawableState
        } else {
            super.onCreateDrawableState(extraSpace)
        }
    }

    fun setToday(value: Boolean) {
        // Refreshes only on an actual change, which avoids redundant drawable state rebuilds.
        if (today != value) {
            today = value
            refreshDrawableState()
        }
    }

    companion object {
        private val STATE_TODAY = intArrayOf(R.attr.state_today)
    }
}
