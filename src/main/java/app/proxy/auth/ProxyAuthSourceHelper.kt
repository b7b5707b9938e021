/*
 * Decides which authentication source is configured from a stored auth_source value. That value
 * may be a JSON object, a JSON string or absent. isProxySource compares the parsed result with the
 * proxy constant, and subclasses can change the fallback by overriding getDefaultAuthSource.
 */
package app.proxy.auth

import android.util.Log
import app.res2.ClassNameHelper
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

open class ProxyAuthSourceHelper {
    open fun getAuthSource(): String {
        val authSourceString = ClassNameHelper.getString(PREF_AUTH_SOURCE)

        return if (authSourceString != null) {
            try {
                // Example: {"type":"proxy"} and "proxy" both yield proxy. {} yields the default
                // through optString's fallback. A number or an array also yields the default, and
                // text that cannot be parsed is logged before falling back.
                val authSourceValue = JSONTokener(authSourceString).nextValue()
                if (authSourceValue is JSONObject) {
                    authSourceValue.optString(PREF_AUTH_TYPE, getDefaultAuthSource())
                } else if (authSourceValue is String) {
                    authSourceValue
                } else {
                    getDefaultAuthSource()
                }
            } catch (e: JSONException) {
                Log.d(TAG, "getAuthSource: JSONException: " + e.message)
                getDefaultAuthSource()
            }
        } else {
            getDefaultAuthSource()
        }
    }
    open fun isProxySource(): Boolean {
        return getAuthSource() == AUTH_SOURCE_PROXY
    }

    protected open fun getDefaultAuthSource(): String {
        return AUTH_SOURCE_DEFAULT
    }

    protected companion object {
        private const val TAG = "ProxyAuthSourceHelper"
        private const val PREF_AUTH_SOURCE = "auth_source"
        private const val PREF_AUTH_TYPE = "type"
        private const val AUTH_SOURCE_PROXY = "proxy"
        private const val AUTH_SOURCE_DEFAULT = "eventbase"
    }
}
