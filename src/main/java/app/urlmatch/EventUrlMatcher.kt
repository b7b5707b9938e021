/*
 * Recognises event links: a URI matches when its host is event and it has at least two path
 * segments. Every result carries baseURL and appCode; a match also adds the first segment as
 * eventCode, the text after it as rawPath, and the query parameters, read through an android Uri
 * parsed from the same text.
 */
package app.urlmatch

import android.net.Uri
import java.net.URI

class EventUrlMatcher:UrlMatcher {

    override fun match(url:URI): URLMatcherResult {
        val uri = Uri.parse(url.toString())
        val matched = uri.host == "event" && uri.pathSegments.size > 1

        val params = mutableMapOf<String, Any?>(
                "baseURL" to url,
                "appCode" to url.scheme)

        if (matched) {
            val eventCode = uri.pathSegments.get(0)
            params.put("eventCode", eventCode)
            params.put("rawPath", url.toASCIIString().substringAfter("//event/$eventCode"))

            url.query?.let { query ->
                params.putAll(
                        uri.queryParameterNames
                                .filter { !it.contains('?')}
                                .map {
                                    // If the query splits on `key=` into > 2 parts, the
                                    // value is a list of values, otherwise it's a single value
                                    if (query.split("$it=").size > 2) {
                                        it to uri.getQueryParameters(it)
                                    } else {
                                        it to (uri.getQueryParameter(it) ?: "")
                                    }
                                }
                                .toMap()
                )
            }

        }

        return URLMatcherResult(matched, params.toMap())
    }
}
