package app.urlmatch

import java.net.URI

/**
 * Params always hold baseURL and appCode, even when matched is false.
 */
data class URLMatcherResult(val matched:Boolean, val params:Map<String, Any?>) {

    fun isMatch() = matched

    /** The part of a matched link that its router resolves (rawPath). */
    fun path(): URI = URI(params["rawPath"] as String)
}
