/*
 * Unchecked exception that ProxyClient.buildRequest throws when no event code can be found.
 */
package app.proxy2

class ProxyException(message: String) : RuntimeException(message)
