/*
 * Adds user authentication and request signing to ApiRequest for endpoints described by an
 * ApiEndpoint. When the endpoint needs a token, getClient switches to a shared client that
 * attaches and refreshes tokens, getParams adds a token parameter, and getUri also puts it in the
 * query for POST. A missing token throws IllegalStateException, which ApiRequest.execute turns
 * into a failed callback. getUri builds on the base URI, optionally adds the user's role, and
 * signs last, so the signature covers every other query parameter.
 */
package app.sync;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import app.account.AccountTokens;
import app.account.Role;
import app.account.User;
import app.api.ApiEndpoint;
import app.network.pinning.UrisKt;
import app.http.auth.HttpClients;
import app.util.ApiSigning;
import app.util.AppLog;
import app.util.AppUtil;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.CoreModel;
import com.pritelor.core.user.AuthToken;
import com.pritelor.core.user.UserManager;
import com.selbero.azimov.Controller;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

public class AuthApiRequest extends ApiRequest {

    /**
     * Built once and shared by every request whose endpoint needs a token; other endpoints keep
     * the default client.
     */
    protected static OkHttpClient authClient;
    private final UserManager userSession;
    private final ApiEndpoint requestConfig;
    private boolean includeUserRole = false;

    protected AuthApiRequest(Context context, ApiEndpoint requestConfig) {
        this(context, CoreModel.getInstance().getComponent(AppInfoProvider.class), CoreModel.getInstance().getComponent(UserManager.class), requestConfig, requestConfig.getUrl());
    }

    protected AuthApiRequest(
        Context context,
        AppInfoProvider eventModel,
        UserManager session,
        ApiEndpoint requestConfig,
        String requestUrl
    ) {
        super(context, requestUrl, eventModel);

        this.requestConfig = requestConfig;
        this.userSession = session;
    }

    private void addSecurityParams(Uri.Builder uri) {
        // Signing runs only for secure endpoints and only when an API key is present.
        if (requestConfig.isSecure() && ApiSigning.hasApiKey()) {
            // A new random id is added on each getUri call, so every build gets a different
            // signature.
            uri.appendQueryParameter("id", UUID.randomUUID().toString());
            if ("POST".equals(method)) {
                // getBody caches the body it builds, so cl matches the body buildRequest actually
                // sends. A missing body, or one of unknown length, gives -1.
                RequestBody body = getBody();
                long contentLength;
                try {
                    contentLength = body != null ? body.contentLength() : -1;
                } catch (IOException ioe) {
                    contentLength = -1;
                }
                uri.appendQueryParameter("cl", String.valueOf(contentLength));
            }
            try {
                // URL.getFile returns the path plus the query, so the HMAC covers every parameter
                // added earlier, for example /x?token=t&id=u&cl=42. The auth parameter itself is
                // appended after the signature and is not covered by it.
                uri.appendQueryParameter("auth", ApiSigning.signWithHmac(new URL(uri.toString()).getFile()));
            } catch (MalformedURLException muex) {
                // A malformed URL is only logged; the request is still sent, without an auth
                // parameter.
                AppLog.verbose("EbApiRequest", muex.getMessage());
            }
        }
    }

    public static AuthApiRequest create(ApiEndpoint requestConfig) {
        return new AuthApiRequest(Controller.getAppContext(), requestConfig);
    }

    protected boolean needsToken() {
        return this.requestConfig.needsAuthToken();
    }

    public AuthApiRequest withRole() {
        this.includeUserRole = true;
        return this;
    }

    @Override
    protected OkHttpClient getClient() {
        OkHttpClient client = super.getClient();
        if (needsToken()) {
            if (authClient == null) {
                // newBuilder copies the default client's configuration. On top of it this adds
                // access-token headers, token refresh against the base URL through
                // UserDataResponder, and an HTTPS redirect.
                authClient = new HttpClients
                    .ClientBuilder(client.newBuilder())
                    .withAccessToken(userSession)
                    .withRefreshToken(
                        userSession,
                        eventModel,
                        ApiEndpoint.getBaseUrl(),
                        new UserDataResponder()
                    )
                    .withHttpsRedirect()
                    .build();
            }
            return authClient;
        } else {
            return client;
        }
    }

    @Override
    protected Map<String, Object> getParams() {
        Map<String, Object> params = super.getParams();
        if (needsToken()) {
            AuthToken token = AccountTokens.tokenFor(userSession);
            String tokenString = token != null ? token.getToken() : null;
            // A missing or empty token throws. Because the base getUri calls getParams for GET and
            // DELETE, the throw can come from either path, and it ends in execute's catch.
            if (TextUtils.isEmpty(tokenString)) {
                throw new IllegalStateException("Request (" + UrisKt.toSafeString(uri) + ") needs a token but no token is set");
            }
            params.put("token", tokenString);
        }
        return params;
    }

    @Override
    public Uri getUri() {
        Uri baseUri = super.getUri();
        Uri.Builder uri = baseUri.buildUpon();

        // POST requests also carry the token as a query parameter
        if (getMethod().equals("POST") && needsToken()) {
            // For GET and DELETE, the base getUri has already put the token in the query through
            // getParams. PUT and PATCH carry it only in the body.
            AuthToken token = AccountTokens.tokenFor(userSession);
            String tokenString = token != null ? token.getToken() : null;

            if (TextUtils.isEmpty(tokenString)) {
                throw new IllegalStateException("Request (" + UrisKt.toSafeString(baseUri) + ") needs a token but no token is set");
            }
            uri.appendQueryParameter("token", tokenString);
        }

        if (this.includeUserRole) {
            // A stored role preference is used first. Otherwise a role is taken only when the
            // session user has exactly one; with none or several, no role parameter is sent.
            String role = SyncPrefs.getPref("Sync_user_game_role", "");
            if (TextUtils.isEmpty(role)) {
                User user = userSession.getSession();
                if (user != null) {
                    List<Role> roles = user.getRoles();
                    if (roles.size() == 1) {
                        role = roles.get(0).getName();
                    }
                }
            }

            if (AppUtil.hasText(role)) {
                try {
                    // The role is URL-encoded with UTF-8 before it is appended.
                    role = URLEncoder.encode(role, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
                uri.appendQueryParameter("role", role);
            }
        }

        // This call must stay last so that the signature covers the token and role added above.
        addSecurityParams(uri);
        return uri.build();
    }
}
