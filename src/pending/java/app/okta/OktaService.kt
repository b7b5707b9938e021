package app.okta

import android.net.Uri
import auth.oauth.AuthSettings

/**
 * OAuth API definition for Okta. It provides the endpoint URLs, the token extractor
 * and the client authentication.
 */
class OktaService(private val settings: AuthSettings) : li.b_2() {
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
    override fun c(): String
    {
        // The policy segment is appended before the endpoint path, so a policy "p" and token path
        // "t" give base/p/t; without a policy the result is base/t.
        val uri = (if (policy.hasPolicy()) {
            Uri.parse(getPolicyUrl()).buildUpon()
        } else {
            Uri.parse(getBaseUrl()).buildUpon()
        }).appendEncodedPath(settings.getAccessTokenEndpoint()).toString()

        return uri
    }

    /**
     * Uses a custom token parser when a policy is set, otherwise the library's default extractor.
     */
    override fun d(): ni.b_2<qi.a_2>
    {
        // The parser must match the URL choice in c(): policy-based token endpoints get
        // OktaTokenParser, plain ones the default extractor.
        return if(policy.hasPolicy()) {
            OktaTokenParser()
        } else {
            ji.a_2.i()
        }
    }

    /**
     * Returns the authorization endpoint URL. It is based on the policy url when a policy is set.
     */
    override fun f() : String {
        // Built the same way as c(), so the authorization and token URLs share the same policy
        // prefix whenever one is set.
        val uri = (if(policy.hasPolicy()) {
            Uri.parse(getPolicyUrl()).buildUpon()
        } else {
            Uri.parse(getBaseUrl()).buildUpon()
        }).appendEncodedPath(settings.getAuthorizeEndpoint()).toString()

        return uri
    }

    /**
     * Returns the library's shared default instance.
     */
    override fun h(): si.a_2 {
        return si.b_2.b()
    }
}
