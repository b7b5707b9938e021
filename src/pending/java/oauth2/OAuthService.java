/*
 * Builds OAuth 2.0 authorization URLs and token requests for one provider and runs them through
 * the inherited HTTP executor. The AuthRequester supplies the endpoints, verbs, client
 * authentication and token extractor, while this class adds the standard form parameters. The
 * usual order is getAuthorizationUrl or getPkceAuthorizationUrl, then parseAuthorizationResponse
 * on the redirect, then getAccessToken with the code and, for PKCE, the verifier from the earlier
 * URL. refreshAccessToken later exchanges a refresh token for a new access token.
 */
package oauth2;

import com.github.scribejava.core.pkce.AuthorizationUrlWithPKCE;
import com.github.scribejava.core.pkce.PKCE;
import com.github.scribejava.core.pkce.PKCEService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import li.AuthRequester;

import oi.HttpConfig;
import oi.OAuthHttpClient;

import app.oauth2.AccessToken;
import app.oauth2.AuthCode;
import app.oauth2.OAuthRequest;
import app.oauth2.Response;
import app.oauth2.TokenCallback;

/**
 * Manages the OAuth 2.0 workflow.
 *
 * <p>All the Api specific transformations are delegated to an instance of
 * {@link AuthRequester}, which is set by the constructor.
 */
public class OAuthService extends OAuthServiceBuilder {

  /**
   * Shared by all instances; each getPkceAuthorizationUrl call draws a fresh PKCE from it.
   */
  private static final PKCEService pkceGenerator = new PKCEService();

  private final String responseType;
  private final String state;

  private final AuthRequester api;

  public OAuthService(AuthRequester api, String apiKey, String apiSecret, String callback, String scope,
      String state, String responseType, String userAgent, HttpConfig httpClientConfig,
      OAuthHttpClient httpClient) {
    super(apiKey, apiSecret, callback, scope, userAgent, httpClientConfig, httpClient);
    this.responseType = responseType;
    this.state = state;
    this.api = api;
  }

  /**
   * Non-blocking version of {@link #getAccessToken(String, String)}
   *
   * @param code code
   * @param pkceCodeVerifier pkce, optional
   * @param callback optional callback
   * @return a Future containing OAuth {@link AccessToken}
   */
  public Future<AccessToken> getAccessTokenAsync(String code, TokenCallback<AccessToken> callback,
      String pkceCodeVerifier) {
    final OAuthRequest request = createAccessTokenRequestWithPkce(code, pkceCodeVerifier);

    // The callback and the returned Future both receive the token parsed by the provider's
    // extractor.
    return executeAccessTokenRequestAsync(request, callback);
  }

  /**
   * Convenience method.
   *
   * @param code code
   * @param pkceCodeVerifier pkce
   * @return the OAuth {@link AccessToken}
   */
  public AccessToken getAccessToken(String code, String pkceCodeVerifier)
      throws IOException, InterruptedException, ExecutionException {
    final OAuthRequest request = createAccessTokenRequestWithPkce(code, pkceCodeVerifier);
    return executeAccessTokenRequest(request);
  }

  public AuthRequester getApi() {
    return api;
  }

  /**
   * Returns the authorization URL without extra parameters.
   *
   * @return the authorization URL.
   */
  public String getAuthorizationUrl() {
    // Null for both arguments means no extra query parameters and no PKCE.
    return buildAuthorizationUrl(null, null);
  }

  public String getAuthorizationUrlWithParams(Map<String, String> optionalParams) {
    return buildAuthorizationUrl(optionalParams, null);
  }

  public String buildAuthorizationUrl(Map<String, String> optionalParams, PKCE pkce) {
    if (pkce != null) {
      if (optionalParams == null) {
        optionalParams = new HashMap<>();
      } else {
        // The caller's map is copied so adding PKCE entries never changes it; a PKCE entry
        // overwrites an optional entry with the same name.
        optionalParams = new HashMap<>(optionalParams);
      }
      optionalParams.putAll(pkce.getAuthorizationUrlParams());
    }
    return api.getAuthorizationUrl(getResponseType(), getApiKey(), getCallback(), getScope(), getState(),
        optionalParams);
  }

  public AuthorizationUrlWithPKCE getPkceAuthorizationUrl(Map<String, String> optionalParams) {
    // A new PKCE is made on every call and nothing here stores it, so the caller must keep the
    // verifier from the returned object and pass it to getAccessToken.
    final PKCE pkce = pkceGenerator.generatePKCE();
    return new AuthorizationUrlWithPKCE(pkce, buildAuthorizationUrl(optionalParams, pkce));
  }

  public String getResponseType() {
    return responseType;
  }

  public String getState() {
    return state;
  }

  public AccessToken refreshAccessToken(String refreshToken) throws IOException, InterruptedException, ExecutionException {
    return executeAccessTokenRequest(createRefreshTokenRequest(refreshToken));
  }


  protected Future<AccessToken> executeAccessTokenRequestAsync(OAuthRequest request,
      TokenCallback<AccessToken> callback) {
    return executeAsync(request, callback, new OAuthRequest.ResponseParser<AccessToken>() {
      @Override
      public AccessToken parse(Response response) throws IOException {
        return getApi().getAccessTokenExtractor().extract(response);
      }
    });
  }

  protected AccessToken executeAccessTokenRequest(OAuthRequest request)
      throws IOException, InterruptedException, ExecutionException {
    return api.getAccessTokenExtractor().extract(execute(request));
  }

  protected OAuthRequest createAccessTokenRequest(String code) {
    final OAuthRequest request = new OAuthRequest(api.getAccessTokenVerb(), api.getAccessTokenEndpoint());
    // The provider's authentication strategy decides how the key and secret are attached; the
    // remaining fields are added as request parameters.
    api.getClientAuthentication().addClientAuthentication(request, getApiKey(), getApiSecret());
    request.addParameter("code", code);
    request.addParameter("redirect_uri", getCallback());
    final String scope = getScope();
    // Scope is sent only when one was configured.
    if (scope != null) {
      request.addParameter("scope", scope);
    }
    request.addParameter("grant_type", "authorization_code");
    return request;
  }

  protected OAuthRequest createAccessTokenRequestWithPkce(String code, String pkceCodeVerifier) {
    final OAuthRequest request = createAccessTokenRequest(code);
    // Without a verifier the request is the same as a plain authorization-code exchange.
    if (pkceCodeVerifier != null) {
      request.addParameter("code_verifier", pkceCodeVerifier);
    }
    return request;
  }

  protected OAuthRequest createRefreshTokenRequest(String refreshToken) {
    // Fails before any request is built, so a null or empty token never reaches the endpoint.
    if (refreshToken == null || refreshToken.isEmpty()) {
      throw new IllegalArgumentException("The refreshToken cannot be null or empty");
    }
    final OAuthRequest request = new OAuthRequest(api.getAccessTokenVerb(), api.getRefreshTokenEndpoint());
    api.getClientAuthentication().addClientAuthentication(request, getApiKey(), getApiSecret());
    final String scope = getScope();
    if (scope != null) {
      request.addParameter("scope", scope);
    }
    request.addParameter("refresh_token", refreshToken);
    request.addParameter("grant_type", "refresh_token");
    return request;
  }

  /**
   * Extracts the authorization code from the redirected URL and wraps it in a response object.
   *
   * @param redirectedUrl the redirected URL
   * @return an {@link AuthCode}
   */
  public AuthCode parseAuthorizationResponse(final String redirectedUrl) {
    final AuthCode response = new AuthCode();

    String params;
    final int hashSign = redirectedUrl.indexOf('#');
    if (hashSign == -1) {
      // With no '#', everything after the first '?' is taken; with no '?', indexOf gives -1, so
      // the slice starts at 0 and covers the whole URL.
      params = redirectedUrl.substring(redirectedUrl.indexOf('?') + 1, redirectedUrl.length());
    } else {
      // Example: "cb?code=a1&state=s9#x" yields "code=a1&state=s9", giving code a1 and state s9.
      params = redirectedUrl.substring(redirectedUrl.indexOf('?') + 1, hashSign);
    }

    for (String param : params.split("&")) {
      final String[] keyVal = param.split("=");
      // Values are taken as written, without URL decoding. "code=" splits into one element and
      // "a=b=c" into three, so both are skipped, as are unknown keys.
      if (keyVal.length == 2) {
        switch (keyVal[0]) {
          case "code":
            response.setCode(keyVal[1]);
            break;
          case "state":
            response.setState(keyVal[1]);
            break;
        }
      }
    }
    return response;
  }

  public Future<AccessToken> getAccessTokenAsync(String code, TokenCallback<AccessToken> callback) {
    // No PKCE verifier is sent.
    return getAccessTokenAsync(code, callback, null);
  }
}
