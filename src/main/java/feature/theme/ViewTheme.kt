package feature.theme

import android.content.Context
import android.net.Uri
import themekeys.ThemeValueKey

/**
 * Defines the properties for a given feature's resource overrides.
 */
interface ViewTheme {

    /**
     * Fetches the image for the given key.
     */
    fun getImage(context: Context, key: ThemeValueKey, allowResourceLookup : Boolean = true): ImageTheme?

    /**
     * Retrieves a direct resource lookup in the theme.
     */
    fun getRawUri(context: Context, key: ThemeValueKey, allowResourceLookup : Boolean): Uri?

    /**
     * Returns the color for the given resource ID. The resource ID should be name as
     * <type>_<semantic>_<feature>_<name>
     */
    fun getColor(context: Context, id: Int): Int

    /**
     * Returns the integer for the given resource ID. The resource ID should be name as
     * <type>_<semantic>_<feature>_<name>
     */
    fun getInteger(context: Context, id: Int): Int

    /**
     * Returns the string value for a given resource key.
     */
    fun getString(context: Context, id: Int): String

    /**
     * Left empty so extension members can be attached to ViewTheme itself.
     */
    companion object
}
