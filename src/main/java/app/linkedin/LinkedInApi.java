/*
 * Scribejava OAuth 2.0 definition for LinkedIn. It supplies the authorization and access-token
 * endpoints and sends client credentials in the request body.
 */
package app.linkedin;

import com.github.scribejava.core.builder.api.DefaultApi20;
import com.github.scribejava.core.oauth2.clientauthentication.ClientAuthentication;
import com.github.scribejava.core.oauth2.clientauthentication.RequestBodyAuthenticationScheme;

public class LinkedInApi extends DefaultApi20 {
    /**
     * Protected, so callers use getInstance and subclasses can still extend it.
     */
    protected LinkedInApi() {}

    public static LinkedInApi getInstance(){
        return InstanceHolder.instance;
    }

    @Override
    public ClientAuthentication getClientAuthentication() {
        return RequestBodyAuthenticationScheme.instance();
    }

    @Override
    public String getAccessTokenEndpoint() {
        return "https://www.linkedin.com/oauth/v2/accessToken";
    }

    @Override
    protected String getAuthorizationBaseUrl() {
        return "https://www.linkedin.com/oauth/v2/authorization";
    }

    /**
     * The JVM initializes this holder once, on the first getInstance call, which creates the
     * single shared instance.
     */
    private static class InstanceHolder {
        private static final LinkedInApi instance = new LinkedInApi();
    }
}
