/*
 * Resolves the theme's label color attribute to a color resource id through the held context.
 */
package app.resources

import android.content.Context

import app.res2.ThemeAttrs

import com.selbero.azimov.model.ThemeResources

class ContextLabelSource(private val context: Context) : LabelSource {
    override fun getLabelResId(): Int {
        return ThemeResources.getColorRes(context, ThemeAttrs.labelColor)
    }
}
