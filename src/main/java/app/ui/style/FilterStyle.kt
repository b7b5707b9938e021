/*
 * Resolves a filter control's colors and sizes from theme resources once, in the constructor. From
 * these it builds the drawables and color state lists that FilterStyleSpec asks for. Most colors
 * go through resolveColorAttr, while the sizes and some colors come straight from
 * ThemeResources.getColorRes. Drawables are loaded from ViewStyleResources on each call and tinted
 * through applyTint, setTint or DrawableCompat. The builders read colors through protected open
 * getters, not the fields, so a subclass can swap any one color by overriding its getter.
 */
package app.ui.style

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import app.schedule.ColorIds
import app.schedule.ViewIds
import app.schedule.ViewStyleResources
import com.selbero.azimov.model.ThemeResources

open class FilterStyle(context: Context) : FilterStyleSpec {

    /**
     * These fallbacks are declared first because Kotlin runs property initializers in order. The
     * resolveColorAttr calls below read them, and would see null if they were declared later. A
     * null fallback makes resolveColorAttr fall through to the packaged color.
     */
    private val primaryFallback: Int? = ThemeResources.getColor(context, "filters_primary_color", false)
    private val secondaryFallback: Int? = ThemeResources.getColor(context, "filters_secondary_color", false)
    private val checkedIconFallback: Int? = ThemeResources.getColor(context, "filters_secondary_color", false)
    private val darkGrayFallback: Int? = ThemeResources.getColor(context, "filters_dark_gray", false)
    private val lightGrayFallback: Int? = ThemeResources.getColor(context, "filters_light_gray", false)

    /**
     * Sizes such as this one are read with getColorRes directly and skip the theme-name lookup
     * that resolveColorAttr performs.
     */
    override val minWidth: Int = ThemeResources.getColorRes(context, ColorIds.minWidth)
    /**
     * Resolution example: with no theme color under the resource's name, primaryFallback is used.
     * If that is null too, the packaged ColorIds.backgroundColor value is used.
     */
    override val backgroundColor: Int = resolveColorAttr(
        context, ColorIds.backgroundColor, primaryFallback
    )
    override val cornerRadius: Int = ThemeResources.getColorRes(context, ColorIds.cornerRadius)
    override val tintColor: Int = resolveColorAttr(
        context, ColorIds.tintColor, secondaryFallback
    )
    override val paddingStart: Int = ThemeResources.getColorRes(context, ColorIds.paddingStart)
    override val paddingEnd: Int = ThemeResources.getColorRes(context, ColorIds.paddingEnd)
    override val minHeight: Int = ThemeResources.getColorRes(context, ColorIds.minHeight)
    override val borderColor: Int = resolveColorAttr(
        context, ColorIds.borderColor, secondaryFallback
    )
    override val strokeInset: Int = ThemeResources.getColorRes(context, ColorIds.strokeInset)
    override val selectedTextColor: Int = resolveColorAttr(
        context, ColorIds.selectedTextColor, lightGrayFallback
    )
    override val rippleColor: Int = resolveColorAttr(
        context, ColorIds.rippleColor, secondaryFallback
    )

    /**
     * Every private color from here down reaches the drawables only through its open getter. The
     * two track colors are the exception: trackColors reads them directly.
     */
    private val selectedIconColor = ThemeResources.getColorRes(context, ColorIds.selectedIconColor)
    private val checkedIconColor = resolveColorAttr(
        context, ColorIds.checkedIconColor, checkedIconFallback
    )
    private val iconColor = ThemeResources.getColorRes(context, ColorIds.iconColor)
    private val checkedStrokeColor = resolveColorAttr(
        context, ColorIds.checkedStrokeColor, primaryFallback
    )
    private val strokeColor = ThemeResources.getColorRes(context, ColorIds.strokeColor)
    private val innerStrokeColor = ThemeResources.getColorRes(context, ColorIds.innerStrokeColor)
    private val marginEnd = ThemeResources.getColorRes(context, ColorIds.marginEnd)
    private val checkedAccent = resolveColorAttr(
        context, ColorIds.checkedAccent, primaryFallback
    )
    private val tintSelected = resolveColorAttr(
        context, ColorIds.tintSelected, secondaryFallback
    )
    private val tintChecked = ThemeResources.getColorRes(context, ColorIds.tintChecked)
    private val checkedTextColor = resolveColorAttr(
        context, ColorIds.checkedTextColor, secondaryFallback
    )
    private val uncheckedTint = resolveColorAttr(
        context, ColorIds.uncheckedTint, secondaryFallback
    )
    private val checkedStroke = resolveColorAttr(
        context, ColorIds.checkedStroke, secondaryFallback
    )
    private val checkedSecondaryTint = resolveColorAttr(
        context, ColorIds.checkedSecondaryTint, secondaryFallback
    )
    private val uncheckedSecondaryTint = resolveColorAttr(
        context, ColorIds.uncheckedSecondaryTint, secondaryFallback
    )
    private val darkGrayTint = resolveColorAttr(
        context, ColorIds.darkGrayTint, darkGrayFallback
    )
    /**
     * elevation sits among the private colors but is part of FilterStyleSpec, and is read with
     * getColorRes.
     */
    override val elevation: Int = ThemeResources.getColorRes(context, ColorIds.elevation)
    /**
     * The track colors read ColorIds.tintSelected and tintChecked packaged values directly. So a
     * theme override that changes the tintSelected field does not reach trackCheckedColor.
     */
    private val trackCheckedColor = ThemeResources.getColorRes(context, ColorIds.tintSelected)
    private val trackUncheckedColor = ThemeResources.getColorRes(context, ColorIds.tintChecked)

    /**
     * SRC_IN keeps the drawable's alpha shape and replaces its color with the given one. API 29
     * and up use BlendModeColorFilter; older versions use the deprecated PorterDuff overload. The
     * filter is set on the drawable passed in.
     */
    fun applyTint(drawable: Drawable, color: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            drawable.colorFilter = BlendModeColorFilter(color, BlendMode.SRC_IN)
        } else {
            @Suppress("DEPRECATION")
            drawable.setColorFilter(
                color,
                PorterDuff.Mode.SRC_IN
            )
        }
    }

    /**
     * A new ColorStateList is built on every read. The -state_checked spec matches whenever the
     * view is not checked.
     */
    override val trackColors: ColorStateList
        get() = ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_checked),
                intArrayOf(-android.R.attr.state_checked)
            ),
            intArrayOf(
                trackCheckedColor,
                trackUncheckedColor
            )
        )

    override fun getBackgroundDrawable(context: Context): Drawable {
        // mutate() gives this drawable its own state, so setting colors does not alter other users
        // of the same resource. The cast throws if the resource is missing or is not a
        // GradientDrawable.
        val drawable = ContextCompat.getDrawable(context, ViewStyleResources.background)?.mutate() as GradientDrawable
        // The gradient runs from the getStrokeMarginEnd color to the getColorStrokeUnselect color.
        drawable.colors = intArrayOf(getStrokeMarginEnd(), getColorStrokeUnselect())
        return drawable
    }

    /**
     * Without overrides, checked gives checkedStroke and unchecked gives checkedSecondaryTint.
     * Both are resolved against secondaryFallback.
     */
    override fun getAllowanceCheckedIconTints(): ColorStateList {
        return ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_checked),
                intArrayOf(-android.R.attr.state_checked)
            ),
            intArrayOf(
                getTertiaryColor(),
                getSecondaryColor()
            )
        )
    }

    /**
     * Without overrides, unchecked gives darkGrayTint, which falls back to the filters_dark_gray
     * theme color.
     */
    override fun getSecondaryIconTints(): ColorStateList {
        return ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_checked),
                intArrayOf(-android.R.attr.state_checked)
            ),
            intArrayOf(
                getLightSecondaryColor(),
                getDarkGray()
            )
        )
    }

    /**
     * Without overrides, checked gives checkedTextColor and unchecked gives uncheckedTint, both
     * resolved against secondaryFallback.
     */
    override fun getAllowanceUncheckedIconTints(): ColorStateList {
        return ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_checked),
                intArrayOf(-android.R.attr.state_checked)
            ),
            intArrayOf(
                getTextColorLight(),
                getUncheckedTintColor()
            )
        )
    }

    /**
     * Returns null unless both the icon and the check mark load. LayerDrawable draws layers in
     * array order, so the check mark, tinted with getAccentColor, sits on top.
     */
    override fun getLayeredDrawable(context: Context): Drawable? {
        val icon = getIconDrawable(context)
        val checkIcon = ContextCompat.getDrawable(context, ViewStyleResources.checkIcon)?.apply {
            applyTint(this, getAccentColor())
        }
        return if (icon != null && checkIcon != null) {
            val layerDrawable = LayerDrawable(
                arrayOf(
                    getIconDrawable(context), checkIcon
                )
            )
            layerDrawable
        } else {
            null
        }
    }

    /**
     * Tinted with getSelectColor through applyTint. Returns null when the resource cannot be
     * loaded.
     */
    override fun getIconDrawable(context: Context): Drawable? {
        return ContextCompat.getDrawable(context, ViewStyleResources.icon)?.apply {
            applyTint(this, getSelectColor())
        }
    }

    /**
     * DrawableCompat.wrap lets setTint work on older platform versions. The wrapped drawable, not
     * the original, is returned.
     */
    override fun getUncheckedIconDrawable(context: Context): Drawable? {
        return ContextCompat.getDrawable(context, ViewStyleResources.uncheckedIcon)?.run {
            DrawableCompat.wrap(this)?.also {
                DrawableCompat.setTint(it, getSelectedStrokeColor())
            }
        }
    }

    /**
     * Loads two separately mutated copies of the same allowance layer list, so their tints stay
     * independent. The pressed copy gets getColorStrokeSelect on both stroke and icon. The other
     * copy gets getCheckedStrokeColor on the stroke and getIconTint on the icon.
     */
    override fun getAllowanceDrawable(context: Context): Drawable {
        val allowanceStroke = ContextCompat.getDrawable(
            context, ViewStyleResources.allowance
        )?.mutate() as? LayerDrawable
        // A missing layer, or a stroke layer that is not a GradientDrawable, is left as loaded.
        // The stroke width of 1 is in pixels.
        allowanceStroke?.findDrawableByLayerId(
            ViewIds.strokeLayer
        )?.let {
            (it as? GradientDrawable)?.setStroke(1, getColorStrokeSelect())
        }
        allowanceStroke?.findDrawableByLayerId(
            ViewIds.iconLayer
        )?.let {
            applyTint(it, getColorStrokeSelect())
        }
        val checkStroke = ContextCompat.getDrawable(
            context, ViewStyleResources.allowance
        )?.mutate() as? LayerDrawable
        checkStroke?.findDrawableByLayerId(
            ViewIds.strokeLayer
        )?.let {
            (it as? GradientDrawable)?.setStroke(1, getCheckedStrokeColor())
        }
        checkStroke?.findDrawableByLayerId(
            ViewIds.iconLayer
        )?.let {
            applyTint(it, getIconTint())
        }
        return StateListDrawable().apply {
            addState(
                intArrayOf(
                    android.R.attr.state_pressed
                ),
                allowanceStroke
            )
            // An empty state set matches every state. StateListDrawable uses the first matching
            // entry, so this fallback must come after the pressed entry.
            addState(IntArray(0), checkStroke)
        }
    }

    /**
     * Checked state shows checkedStateIcon tinted with getTintSelectedColor. All other states show
     * defaultStateIcon tinted with getTintCheckedColor.
     */
    override fun getAllowanceDrawableWithTint(context: Context): Drawable {
        val iconSelectDrawable = ContextCompat.getDrawable(context, ViewStyleResources.checkedStateIcon)?.apply {
            setTint(getTintSelectedColor())
        }

        val iconUnselectDrawable = ContextCompat.getDrawable(context, ViewStyleResources.defaultStateIcon)?.apply {
            setTint(getTintCheckedColor())
        }

        val iconDrawable = StateListDrawable()
        iconDrawable.addState(intArrayOf(android.R.attr.state_checked), iconSelectDrawable)
        // Added last because an empty state array matches any state and would otherwise hide the
        // checked entry.
        iconDrawable.addState(intArrayOf(), iconUnselectDrawable)

        return iconDrawable
    }

    // A color set by resource name in the theme wins, then the given fallback, then the packaged color.
    protected fun resolveColorAttr(
        context: Context,
        attrRes: Int,
        fallbackColor: Int?
    ): Int {
        // The theme lookup uses the name ThemeResources.getResourceName gives for attrRes. A theme
        // can therefore override a color by defining one under that name.
        val resourceValue = ThemeResources.getColor(
            context, ThemeResources.getResourceName(attrRes), false
        )
        return resourceValue ?: fallbackColor ?: ThemeResources.getColorRes(context, attrRes)
    }

    /**
     * Each open getter returns its resolved field by default. Overriding one changes that color
     * everywhere the builders above use it.
     */
    protected open fun getTextColorLight(): Int {
        return checkedTextColor
    }

    protected open fun getSecondaryColor(): Int {
        return checkedSecondaryTint
    }

    protected open fun getTertiaryColor(): Int {
        return checkedStroke
    }

    protected open fun getDarkGray(): Int {
        return darkGrayTint
    }

    protected open fun getLightSecondaryColor(): Int {
        return uncheckedSecondaryTint
    }

    protected open fun getSelectColor(): Int {
        return selectedIconColor
    }

    /**
     * Tints the check mark layer in getLayeredDrawable.
     */
    protected open fun getAccentColor(): Int {
        return checkedIconColor
    }

    protected open fun getSelectedStrokeColor(): Int {
        return checkedAccent
    }

    /**
     * Used for both the stroke and the icon of the pressed allowance drawable.
     */
    protected open fun getColorStrokeSelect(): Int {
        return strokeColor
    }

    protected open fun getColorStrokeUnselect(): Int {
        return innerStrokeColor
    }

    /**
     * Supplies the start color of the gradient in getBackgroundDrawable.
     */
    protected open fun getStrokeMarginEnd(): Int {
        return marginEnd
    }

    protected open fun getCheckedStrokeColor(): Int {
        return checkedStrokeColor
    }

    protected open fun getIconTint(): Int {
        return iconColor
    }

    protected open fun getTintSelectedColor(): Int {
        return tintSelected
    }

    protected open fun getTintCheckedColor(): Int {
        return tintChecked
    }

    protected open fun getUncheckedTintColor(): Int {
        return uncheckedTint
    }
}
