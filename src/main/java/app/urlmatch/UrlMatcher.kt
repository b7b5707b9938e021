package app.urlmatch

import java.net.URI

/**
 * Turns a URI into a match flag and the values extracted from it.
 */
interface UrlMatcher {
    /**
     * Returns whether [url] matches, together with the parameters taken from it.
     */
    fun match(url:URI): URLMatcherResult
}
