/*
 * Implements ViewDefinitionValues by resolving each color from the given Context through
 * ThemeResources.getColorRes with the matching ThemeColors key. Nothing is cached, so every call
 * resolves the color again and the result follows the theme of whichever Context is passed in.
 */
package actions.menu

import actions.theme.ThemeColors
import android.content.Context
import com.selbero.azimov.model.ThemeResources
import viewdefinition.ViewDefinitionValues

class ActionThemeDimens: ViewDefinitionValues {
    override fun primaryColor(context: Context): Int {
        return ThemeResources.getColorRes(context, ThemeColors.PRIMARY)
    }

    override fun onPrimaryColor(context: Context): Int {
        return ThemeResources.getColorRes(context, ThemeColors.ON_PRIMARY)
    }

    override fun disabledColor(context: Context): Int {
        return ThemeResources.getColorRes(context, ThemeColors.DISABLED)
    }

    override fun textColor(context: Context): Int {
        return ThemeResources.getColorRes(context, ThemeColors.TEXT)
    }

    override fun outlineColor(context: Context): Int {
        return ThemeResources.getColorRes(context, ThemeColors.OUTLINE)
    }

    override fun backgroundColor(context: Context): Int {
        return ThemeResources.getColorRes(context, ThemeColors.BACKGROUND)
    }
}
