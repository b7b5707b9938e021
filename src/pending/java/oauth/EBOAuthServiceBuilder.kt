package oauth

import auth.oauth.AuthSettings

class EBOAuthServiceBuilder(settings: AuthSettings) : ki.a_2(settings.clientId) {
    init {
        // Blank or null settings are skipped, leaving the builder's own defaults in place for that
        // field.
        settings.authorizeEndpoint.takeUnless { it.isNullOrBlank() }?.let(::b)

        settings.accessTokenEndpoint.takeUnless { it.isNullOrBlank() }?.let(::d)

        settings.scope().takeUnless { it.isNullOrBlank() }?.let(::f)

        settings.clientSecret.takeUnless { it.isNullOrBlank() }?.let(::e)
    }
}
