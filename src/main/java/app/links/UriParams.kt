package app.links

import android.net.Uri

/**
 * Provides a few utilities for the uri library
 */
object UriParams {

    /**
     * The uri library only works from the host onwards.  This prepends "abc://" (which stands in
     * for a scheme) to the front of the given uri so the library can correctly parse it
     */
    private fun prependScheme(uri: Uri) = Uri.parse("abc://" + uri.toString())

    /**
     * Gets the parameter for a given key or null if it doesn't exist
     */
    fun getParameter(uri: Uri, parameterName: String): String? = prependScheme(uri).run {
        // Opaque URIs have no hierarchical part, so a query lookup on them would throw; returning
        // null covers that case.
        if (!isOpaque) {
            getQueryParameter(parameterName)
        } else {
            null
        }
    }

    /**
     * Gets all parameters for a given uri or an empty collection if none exist
     */
    fun getParameters(uri: Uri): Map<String, String> = prependScheme(uri).run {
        if (!isOpaque) {
            // Each name maps to its first value only, so repeated keys collapse to a single entry,
            // and a key with no value maps to an empty string.
            queryParameterNames.associate { key ->
                key to (getQueryParameter(key).orEmpty())
            }
        } else {
            emptyMap()
        }
    }

}
