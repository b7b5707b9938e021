package app.okta

import com.github.scribejava.apis.openid.OpenIdJsonTokenExtractor

/** The token answer of a policy's token endpoint: an OpenID one, its id token beside the access token. */
class OktaTokenParser : OpenIdJsonTokenExtractor()
