/*
 * Builds two-state color lists for widgets. Buttons get a background tint with a theme-derived
 * disabled color, and text input layouts get a hint color that changes on focus. In each list the
 * specific state comes first and the empty state last, because a ColorStateList uses the first
 * entry whose states match, and an empty set matches every state. The JvmName exposes these
 * extensions to Java as static methods of ButtonTintHelper.
 */
@file:JvmName("ButtonTintHelper")

package app.support

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.TypedValue
import android.widget.Button
import com.google.android.material.textfield.TextInputLayout
import androidx.core.graphics.ColorUtils
import kotlin.math.roundToInt

/**
 * A negative attribute id means the state must be absent, so this set matches views that are not
 * enabled.
 */
private val DISABLED_STATES = intArrayOf(-android.R.attr.state_enabled)
private val FOCUSED_STATES = intArrayOf(android.R.attr.state_focused)
private val EMPTY_STATES = intArrayOf()

/**
 * Resolves a disabled button color by taking the theme's default button color
 * and multiplying its alpha by android:attr/disabledAlpha.
 */
private fun resolveDisabledButtonColor(context: Context): Int {
    val disabledAlphaValue = TypedValue()
    context.theme.resolveAttribute(android.R.attr.disabledAlpha, disabledAlphaValue, true)
    // For example, a disabledAlpha of 0.5 applied to an opaque colorButtonNormal (alpha 255) gives
    // 127.5, which rounds to 128.
    val disabledAlpha = disabledAlphaValue.float
    val colorButtonNormal = resolveThemeColor(context, android.R.attr.colorButtonNormal)
    return ColorUtils.setAlphaComponent(
        colorButtonNormal,
        (Color.alpha(colorButtonNormal) * disabledAlpha).roundToInt()
    )
}

fun Button.setButtonTint(context: Context, color: Int) {
    val colorStates = arrayOf(
        DISABLED_STATES,
        EMPTY_STATES
    )
    val colorList = ColorStateList(
        colorStates,
        intArrayOf(
            resolveDisabledButtonColor(context),
            color
        )
    )
    backgroundTintList = colorList
}

fun TextInputLayout.setHintTextColor(normalColor: Int, focusedColor: Int) {
    val colorStates = arrayOf(
        FOCUSED_STATES,
        EMPTY_STATES
    )
    val colorList = ColorStateList(
        colorStates, intArrayOf(
            focusedColor, normalColor
        )
    )
    defaultHintTextColor = colorList
}

private fun resolveThemeColor(context: Context, attr: Int): Int {
    // With a null attribute set, the value comes from the context's theme. If the theme does not
    // define it, 0 (transparent) is used. The array is recycled once the color is read.
    val array = context.obtainStyledAttributes(null, intArrayOf(attr))
    val color = array.getColor(0, 0)
    array.recycle()
    return color
}
