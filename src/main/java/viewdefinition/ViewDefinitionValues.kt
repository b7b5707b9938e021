package viewdefinition

import android.content.Context

/**
 * Colours are resolved per Context, so they can differ by theme or configuration.
 */
interface ViewDefinitionValues {

    fun primaryColor(context: Context): Int
    fun onPrimaryColor(context: Context): Int

    fun disabledColor(context: Context): Int
    fun textColor(context: Context): Int
    fun outlineColor(context: Context): Int
    fun backgroundColor(context: Context): Int

}
