/*
 * Declares the colors, sizes, drawables and color state lists a filter control's styling must
 * supply. FilterStyle implements it here. Drawable getters take a Context to load resources, and
 * in FilterStyle the nullable ones return null when a resource fails to load.
 */
package app.ui.style

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable

interface FilterStyleSpec {
    val backgroundColor: Int
    fun getBackgroundDrawable(context: Context): Drawable
    val tintColor: Int
    fun getIconDrawable(context: Context): Drawable?
    fun getLayeredDrawable(context: Context): Drawable?
    val cornerRadius: Int
    val strokeInset: Int
    val paddingStart: Int
    val paddingEnd: Int
    val minWidth: Int
    val minHeight: Int
    val elevation: Int
    val borderColor: Int
    val selectedTextColor: Int
    val rippleColor: Int
    fun getUncheckedIconDrawable(context: Context): Drawable?
    fun getAllowanceDrawable(context: Context): Drawable
    fun getAllowanceDrawableWithTint(context: Context): Drawable
    /**
     * Pairs a checked color with an unchecked color for the track.
     */
    val trackColors: ColorStateList
    fun getAllowanceCheckedIconTints(): ColorStateList
    fun getAllowanceUncheckedIconTints(): ColorStateList
    fun getSecondaryIconTints(): ColorStateList
}
