package app.di

import endpoint.ApiEndpoint

/**
 * Implements () -> String so the object itself can be passed straight to lazy().
 */
internal object BaseUrlProvider : () -> String {
  override fun invoke(): String = ApiEndpoint.baseUrl
}
