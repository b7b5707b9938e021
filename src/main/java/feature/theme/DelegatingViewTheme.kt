package feature.theme

import android.content.ContentResolver
import android.content.Context
import android.graphics.Color
import android.net.Uri
import com.selbero.azimov.model.ResourceHelper
import themekeys.ThemeValueKey
import themes.ThemeValueMap

/**
 * A [ViewTheme] that delegates to a [ThemeValueMap] to provide themes.
 */
class DelegatingViewTheme(private val delegate: ThemeValueMap) : ViewTheme {

    /**
     * Retrieves a value key from an Android resource, using the shape they should follow
     * in the Resource Manager. Shape: "<type (color|drawable|string|etc>_<semantic>_<feature>_<name>
     */
    private fun getResourceKey(context: Context, id: Int): ThemeValueKey {
        // The entry name must have at least four underscore-separated parts, for example
        // color_primary_today_text; fewer throws IndexOutOfBoundsException.
        val resourceName = context.resources.getResourceEntryName(id)
        val parts = resourceName.split('_', limit = 4)
        // parts[0] represents the type: color and so on.
        return ThemeValueKey(parts[0], parts[1], parts[2], parts[3])
    }

    /**
     * Returns an android.resource URI for the given key and resource type, or null if
     * no such resource exists.
     */
    private fun buildUri(context: Context, key: ThemeValueKey, type: String): Uri? {
        val resId = ResourceHelper.getResourceId(type, key.name)
        return if (resId != 0) {
            Uri.Builder()
                .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(context.packageName)
                .path(resId.toString(10))
                .build()
        } else {
            null
        }
    }

    private fun checkResourceId(id: Int) {
        if (id == 0) throw IllegalArgumentException("Invalid Resource ID given.")
    }

    override fun getImage(context: Context, key: ThemeValueKey, allowResourceLookup: Boolean): ImageTheme? {
        val stringKey = ThemeValueKey(key.prefix, key.middle, key.suffix, "alt_text")
        // Same first three parts with xxhdpi as the last, used when the exact key is absent.
        val xxhdpiKey = ThemeValueKey(key.prefix, key.middle, key.suffix, "xxhdpi")
        return when {
            delegate.containsKey(key) -> {
                // The key matched, so it must be a previously defined URI.
                val uri = Uri.parse(delegate[key])
                val text = delegate[stringKey]
                ImageTheme(uri, text)
            }
            delegate.containsKey(xxhdpiKey) -> {
                // Fall back to the xxhdpi variant of the key.
                val uri = Uri.parse(delegate[xxhdpiKey])
                val text = delegate[stringKey]
                ImageTheme(uri, text)
            }
            // With lookup disabled, only values from the theme map are returned.
            !allowResourceLookup -> null // No more options, so stop.
            else -> {
                // Returns from getImage directly; a missing drawable makes the let yield null.
                buildUri(context, key, "drawable")?.let { uri ->
                    // Attempt to look up the alt text.
                    val stringId = ResourceHelper.getResourceId("string", stringKey.name)
                    return if (stringId != 0) {
                        ImageTheme(uri, getString(context, stringId))
                    } else {
                        ImageTheme(uri)
                    }
                }
            }
        }
    }

    override fun getRawUri(context: Context, key: ThemeValueKey, allowResourceLookup: Boolean): Uri? {
        return when {
            delegate.containsKey(key) -> {
                Uri.parse(delegate[key])
            }
            !allowResourceLookup -> null // No more options, so stop.
            else -> {
                buildUri(context, key, "raw")
            }
        }
    }

    override fun getColor(context: Context, id: Int): Int {
        checkResourceId(id)
        val key = getResourceKey(context, id)
        // A map value that is not a valid color string falls back to the resource color instead of
        // throwing.
        return if (delegate.containsKey(key)) {
            try {
                val colorString = delegate[key]
                Color.parseColor(colorString)
            } catch (e: IllegalArgumentException) {
                @Suppress("DEPRECATION")
                return context.resources.getColor(id, context.theme)
            }
        } else {
            @Suppress("DEPRECATION")
            return context.resources.getColor(id, context.theme)
        }
    }

    override fun getInteger(context: Context, id: Int): Int {
        checkResourceId(id)
        val key = getResourceKey(context, id)
        return if (delegate.containsKey(key)) {
            val intString = delegate[key]
            // A value that is not an integer throws NumberFormatException; only a null value falls
            // back to the resource.
            intString?.toInt() ?: context.resources.getInteger(id)
        } else {
            context.resources.getInteger(id)
        }
    }

    override fun getString(context: Context, id: Int): String {
        checkResourceId(id)
        val key = getResourceKey(context, id)
        val value = if (delegate.containsKey(key)) {
            delegate[key]
        } else {
            null
        }
        // A present key with a null value also falls back to the resource string.
        return value ?: context.resources.getString(id)
    }

}
