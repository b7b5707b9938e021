package app.okta

import android.net.Uri
import auth.oauth.AuthSettings
import com.github.scribejava.apis.openid.OpenIdJsonTokenExtractor
import com.github.scribejava.core.builder.api.DefaultApi20
import com.github.scribejava.core.extractors.TokenExtractor
import com.github.scribejava.core.model.OAuth2AccessToken
import com.github.scribejava.core.oauth2.clientauthentication.ClientAuthentication
import com.github.scribejava.core.oauth2.clientauthentication.HttpBasicAuthenticationScheme

/**
 * OAuth API definition for Okta. It provides the endpoint URLs, the token extractor
 * and the client authentication.
 */
class OktaService(private val settings: AuthSettings) : DefaultApi20() {
    private val policy = OktaPolicyStore()

    /**
     * Return the base OAuth url
     */
    private fun getBaseUrl() : String {
        return settings.getBaseUrl()
    }

    /**
     * Returns a policy url that should be used
     */
    private fun getPolicyUrl() : String {
        // appendEncodedPath does not re-encode, so the stored policy value must already be a valid
        // encoded path segment.
        return Uri.parse(settings.getBaseUrl()).buildUpon()
            .appendEncodedPath(policy.getOauthPolicy()).toString()
    }

    /**
     * Returns the token endpoint URL. It is based on the policy url when a policy is set.
     */
    override fun getAccessTokenEndpoint(): String
    {
        // The policy segment is appended before the endpoint path, so a policy "p" and token path
        // "t" give base/p/t; without a policy the result is base/t.
        return (if (policy.hasPolicy()) {
            Uri.parse(getPolicyUrl()).buildUpon()
        } else {
            Uri.parse(getBaseUrl()).buildUpon()
        }).appendEncodedPath(settings.getAccessTokenEndpoint()).toString()
    }

    /**
     * Uses a custom token parser when a policy is set, otherwise the library's default extractor.
     */
    override fun getAccessTokenExtractor(): TokenExtractor<OAuth2AccessToken>
    {
        // The parser must match the URL choice in getAccessTokenEndpoint(): policy-based token endpoints get
        // OktaTokenParser, plain ones the default extractor.
        return if(policy.hasPolicy()) {
            OktaTokenParser()
        } else {
            OpenIdJsonTokenExtractor.instance()
        }
    }

    /**
     * Returns the authorization endpoint URL. It is based on the policy url when a policy is set.
     */
    override fun getAuthorizationBaseUrl() : String {
        // Built the same way as getAccessTokenEndpoint(), so the authorization and token URLs share the same policy
        // prefix whenever one is set.
        return (if(policy.hasPolicy()) {
            Uri.parse(getPolicyUrl()).buildUpon()
        } else {
            Uri.parse(getBaseUrl()).buildUpon()
        }).appendEncodedPath(settings.getAuthorizeEndpoint()).toString()
    }

    /**
     * Returns the library's shared default instance.
     */
    override fun getClientAuthentication(): ClientAuthentication {
        return HttpBasicAuthenticationScheme.instance()
    }
}
