/*
 * Supplies the API base URL by asking ApiEndpoint each time it is invoked.
 */
package app.di

import app.api.ApiEndpoint

internal object BaseUrlProvider : () -> String {
  override fun invoke(): String = ApiEndpoint.getBaseUrl()
}
