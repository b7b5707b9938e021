package auth.oauth;

import org.json.JSONObject;

/**
 * Where and as whom the app signs in with an OAuth provider: the provider's URLs, the client's
 * credentials and the texts shown on failure.
 */
public interface AuthSettings {
    JSONObject getExtras();

    String getBaseUrl();

    String getResponseType();

    String getClientId();

    String getCallbackUrl();

    String getAuthorizeEndpoint();

    String getAccessTokenEndpoint();

    String getLoginErrorMessage();

    String getClientSecret();

    String scope();

    String getLoginCancelUrl();
}
