/*
 * Configures a ScribeJava ServiceBuilder from AuthSettings: the client id always, and the
 * callback, response type, scope and secret only when they are non-blank.
 */
package oauth

import auth.oauth.AuthSettings
import com.github.scribejava.core.builder.ServiceBuilder

class EBOAuthServiceBuilder(settings: AuthSettings) : ServiceBuilder(settings.clientId) {
    init {
        settings.callbackUrl.takeUnless { it.isNullOrBlank() }?.let(::callback)

        settings.responseType.takeUnless { it.isNullOrBlank() }?.let(::responseType)

        settings.scope().takeUnless { it.isNullOrBlank() }?.let { defaultScope(it) }

        settings.clientSecret.takeUnless { it.isNullOrBlank() }?.let(::apiSecret)
    }
}
