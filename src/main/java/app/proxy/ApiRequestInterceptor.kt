package app.proxy

/**
 * What supplies a proxy request's headers (ProxyHeaderInterceptor); ProxyRequest is handed one.
 */
interface ApiRequestInterceptor
