/*
 * A spacer view that takes its size from a fraction of the whole display rather than from its
 * parent. Two styled string attributes are parsed into ratios once, in the constructor. onMeasure
 * then multiplies the display's pixel width or height by each ratio. Any side without a valid
 * ratio falls back to ordinary measure-spec resolution of the suggested minimum size.
 */
package com.pritelor.library.feature.today.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import app.schedule.ResourceStyleables

class ScreenRatioSpace @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                       defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {
    private val widthRatio: Double
    private val heightRatio: Double

    init {
        // A visible view is switched to INVISIBLE so it keeps its layout space but is never shown;
        // GONE is left as it is.
        if (visibility == View.VISIBLE) {
            visibility = View.INVISIBLE
        }
        val attributes = context.obtainStyledAttributes(attrs , ResourceStyleables.ScreenRatioSpace)
        widthRatio = parseRatio(attributes.getString(ResourceStyleables.ScreenRatioSpaceWidthRatio))
        heightRatio = parseRatio(attributes.getString(ResourceStyleables.ScreenRatioSpaceHeightRatio))
        attributes.recycle()
    }

    private fun resolveMeasureSpec(defaultSize: Int, measureSpec: Int): Int {
        val spec = MeasureSpec.getMode(measureSpec)
        val specSize = MeasureSpec.getSize(measureSpec)
        return when (spec) {
            MeasureSpec.UNSPECIFIED -> defaultSize
            // AT_MOST caps the suggested minimum at the parent's limit, so a larger minimum is cut
            // down.
            MeasureSpec.AT_MOST -> defaultSize.coerceAtMost(specSize)
            MeasureSpec.EXACTLY -> specSize
            else -> defaultSize
        }
    }

    /**
     * Accepts only digits, a colon, then digits, so "1:4" gives 0.25; null or any other form gives
     * -1.0, which onMeasure treats as unset, as it does a ratio of 0.
     */
    private fun parseRatio(ratioString: String?) = if (ratioString?.matches(Regex("\\d+:\\d+")) == true) {
        val divide = ratioString.split(":")
        divide[0].toDouble() / divide[1].toDouble()
    } else -1.0

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = resolveMeasureSpec(suggestedMinimumWidth, widthMeasureSpec)
        val height = resolveMeasureSpec(suggestedMinimumHeight, heightMeasureSpec)
        if (heightRatio < 0 && widthRatio < 0) {
            return setMeasuredDimension(width, height)
        }
        val metrics = context.resources.displayMetrics
        // With heightRatio 0.25 on a 2000-pixel-tall display this gives 500, regardless of the
        // parent's height spec.
        val ratiodHeight = if (heightRatio > 0) Math.floor(metrics.heightPixels * heightRatio).toInt() else height
        val ratiodWidth = if (widthRatio > 0) Math.floor(metrics.widthPixels * widthRatio).toInt() else width
        setMeasuredDimension(ratiodWidth, ratiodHeight)
    }

    // Invisible spacer: nothing is drawn
    @SuppressLint("MissingSuperCall")
    override fun draw(canvas: Canvas) {
    }
}
