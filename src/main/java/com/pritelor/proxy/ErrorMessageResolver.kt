/*
 * Turns a failed request into user-facing text through a nested JSON table keyed by URL, then HTTP
 * method, then error code. Each level falls back to "*" and then to an empty object.
 * showErrorToast runs the lookup on the app's configured mapping and shows the result in a long
 * snackbar.
 */
package com.pritelor.proxy

import app.config.AppConfig
import messages.MessageView
import snackbar.SnackbarBuilder
import okhttp3.HttpUrl
import org.json.JSONObject

class ErrorMessageResolver {

    fun resolveErrorMessage(errorMapping: JSONObject, url: HttpUrl, requestedMethod: String, messageKey: String): String {
        return lookupMessage(
            selectMethodMapping(selectUrlMapping(errorMapping, url), requestedMethod),
            messageKey
        )
    }

    fun selectMethodMapping(
        httpMethodMapping: JSONObject,
        requestMethod: String
    ): JSONObject {
        // For "POST" against {"GET":…, "*":…} the "*" entry is used; if neither key exists, the
        // empty object makes lookupMessage return an empty string.
        return httpMethodMapping.optJSONObject(requestMethod) ?: httpMethodMapping.optJSONObject("*") ?: JSONObject()
    }

    fun lookupMessage(errorMessageMapping: JSONObject, messageKey: String): String {
        // A blank entry for the code counts as missing, so the "*" text is used, which may itself
        // be empty.
        return errorMessageMapping.optString(messageKey).takeIf(String::isNotBlank)
            ?: errorMessageMapping.optString("*")
    }

    fun selectUrlMapping(
        errorMapping: JSONObject,
        url: HttpUrl
    ): JSONObject {
        // Most specific key first: full URL, then scheme plus host, then encoded path, then host
        // alone, then "*".
        return errorMapping.optJSONObject(url.toString())
            ?: errorMapping.optJSONObject(url.scheme + "://" + url.host)
            ?: errorMapping.optJSONObject(url.encodedPath)
            ?: errorMapping.optJSONObject(url.host)
            ?: errorMapping.optJSONObject("*")
            ?: JSONObject()
    }

    fun showErrorToast(url: HttpUrl, errorCode: String, requestedMethod: String, serverMessage: String?) {
        val errorResource = resolveErrorMessage(AppConfig.getErrorMessageMapping(), url, requestedMethod, errorCode)
        // A blank mapped text gives way to the server's message; with neither, the snackbar shows
        // an empty string.
        val errorMessage = errorResource.takeIf(String::isNotBlank)
            ?: serverMessage
            ?: ""

        SnackbarBuilder.create()
            .message(errorMessage)
            .duration(MessageView.ToastDuration.LONG)
            .show()
    }
}
