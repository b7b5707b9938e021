package app.linkedin;

import app.authscheme.AuthScheme;
import app.authscheme.DefaultAuthScheme;
import app.oauth.AuthRequester;

/**
 * OAuth endpoints for LinkedIn, using the default auth scheme.
 */
public class LinkedInApi extends AuthRequester {
    protected LinkedInApi() {}

    /**
     * One shared instance, created lazily when the holder class is first loaded.
     */
    public static LinkedInApi getInstance(){
        return InstanceHolder.instance;
    }

    @Override
    public AuthScheme getAuthScheme() {
        return DefaultAuthScheme.getInstance();
    }

    @Override
    public String getAccessTokenUrl() {
        return "https://www.linkedin.com/oauth/v2/accessToken";
    }

    @Override
    protected String getAuthorizationUrl() {
        return "https://www.linkedin.com/oauth/v2/authorization";
    }

    private static class InstanceHolder {
        private static final LinkedInApi instance = new LinkedInApi();
    }
}
