/*
 * Matches URIs that have no host, and always returns the whole ASCII URI as rawPath together with
 * baseURL, appCode and any query parameters, whether or not it matched.
 */
package app.urlmatch

import android.net.Uri
import java.net.URI

class HostlessUrlMatcher: UrlMatcher {
    override fun match(url:URI): URLMatcherResult {
        val matched = url.host == null

        val params = mutableMapOf<String, Any?>(
            "baseURL" to url,
            "appCode" to url.scheme,
            "rawPath" to url.toASCIIString())

        // With query a=1&a=2, splitting on a= yields three parts, so a maps to the list of 1 and
        // 2; a=1 alone maps to the string 1.
        url.query?.let { query ->
            val androidUri = Uri.parse(url.toASCIIString())

            params.putAll(
                androidUri.queryParameterNames
                    .filter { !it.contains('?')}
                    .map {
                        // If the query splits on `key=` into > 2 parts, the
                        // value is a list of values, otherwise it's a single value
                        if (query.split("$it=").size > 2) {
                            it to androidUri.getQueryParameters(it)
                        } else {
                            it to (androidUri.getQueryParameter(it) ?: "")
                        }
                    }
                    .toMap()
            )
        }

        return URLMatcherResult(matched, params.toMap())
    }
}
