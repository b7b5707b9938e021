package viewdefinition

import android.content.Context

/**
 * Dimensions are resolved per Context, so they can differ by screen density or configuration.
 */
interface ViewDefinitionValues {

    fun actionTextSize(context: Context): Int
    fun actionIconSize(context: Context): Int

    fun elementSpacing(context: Context): Int
    fun elementPadding(context: Context): Int
    fun elementMargin(context: Context): Int
    fun elementElevation(context: Context): Int

}
