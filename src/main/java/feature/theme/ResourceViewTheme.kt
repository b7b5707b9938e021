/*
 * Answers theme lookups straight from the app's Android resources, with no override map. Images
 * and raw files are found by name through ResourceHelper and returned as android.resource URIs
 * built from the package name and the numeric ID. Colors, integers and strings are read by ID
 * after an ID of 0 is rejected.
 */
package feature.theme

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import com.selbero.azimov.model.ResourceHelper
import themekeys.ThemeValueKey

/**
 * A [ViewTheme] backed by the app's Android resources.
 *
 * URIs always use the android.resource scheme.
 */
class ResourceViewTheme : ViewTheme {
    /**
     * Resource ID 0 is never a valid Android resource, so the getters fail fast with
     * IllegalArgumentException.
     */
    private fun checkResourceId(id: Int) {
        if (id == 0) throw IllegalArgumentException("Invalid Resource ID given.")
    }

    /**
     * allowResourceLookup is ignored, so lookups always go to resources. The alt text key keeps
     * prefix, middle and suffix but puts alt_text in the last part.
     */
    override fun getImage(context: Context, key: ThemeValueKey, allowResourceLookup: Boolean): ImageTheme? {
        val stringKey = ThemeValueKey(key.prefix, key.middle, key.suffix, "alt_text")
        val drawableId = ResourceHelper.getResourceId("drawable", key.name)
        val altTextId = ResourceHelper.getResourceId("string", stringKey.name)
        return if (drawableId != 0) {
            val uri = Uri.Builder()
                .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(context.packageName)
                .path(drawableId.toString(10))
                .build()
            if (altTextId != 0) {
                ImageTheme(uri, getString(context, altTextId))
            } else {
                ImageTheme(uri)
            }
        } else {
            null
        }
    }

    override fun getRawUri(context: Context, key: ThemeValueKey, allowResourceLookup: Boolean): Uri? {
        // Returns null when ResourceHelper gives 0, meaning no raw resource has that name.
        val rawResourceId = ResourceHelper.getResourceId("raw", key.name)
        return if (rawResourceId != 0) {
            Uri.Builder()
                .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(context.packageName)
                .path(rawResourceId.toString(10))
                .build()
        } else {
            null
        }
    }

    override fun getColor(context: Context, id: Int): Int {
        checkResourceId(id)
        @Suppress("DEPRECATION")
        return context.resources.getColor(id, context.theme)
    }

    override fun getInteger(context: Context, id: Int): Int {
        checkResourceId(id)
        return context.resources.getInteger(id)
    }

    override fun getString(context: Context, id: Int): String {
        checkResourceId(id)
        return context.resources.getString(id)
    }
}
