package app.extensions

import org.json.JSONException
import org.json.JSONObject

/**
 * Returns an empty [JSONObject] if this string is not valid JSON.
 */
fun String.toJsonObjectOrEmpty(): JSONObject = try {
    // Only JSONException is caught; other exceptions still propagate.
    JSONObject(this)
} catch (e: JSONException) {
    JSONObject()
}
