/*
 * Holds the version, event code and SSO credentials that proxy requests need.
 */
package app.proxy2

data class ProxyApiConfigInfo(
  val version: String,
  val eventCode: String,
  val ssoId: String,
  val ssoToken: String
)
