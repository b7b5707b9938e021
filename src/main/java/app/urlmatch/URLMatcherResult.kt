package app.urlmatch

/**
 * Params always hold baseURL and appCode, even when matched is false.
 */
data class URLMatcherResult(val matched:Boolean, val params:Map<String, Any?>)
