/*
 * Part of the event backend's stand-in (see Backend): a plain stand-in for the outside sign-in
 * providers that the app signs attendees in with (an OAuth 2 / SSO provider, LinkedIn's OAuth and
 * member API). Its "provider account" is a seeded attendee: the authorization page takes the
 * attendee's e-mail and password, as a provider's log-in page would, and sends the browser back to
 * the app's redirect address with a code (a wrong password, with OAuth 2's error access_denied);
 * the token endpoint trades codes (checking a PKCE verifier when the authorization had a challenge)
 * and refresh tokens for access tokens (an hour) and an id token carrying the authorization's nonce;
 * the member API answers for the access token's attendee, and the proxy's sign-in (ProxyApi) takes
 * an access or id token for its attendee.
 * Paths: /oauth/authorize, /oauth/token, /v2/me, /v2/emailAddress.
 */
package backend;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class OAuthApi {

    private static final long TOKEN_SECONDS = 3600;

    private record Grant(String email, long expiresAt) {
    }

    private record Code(String email, String nonce, String challenge) {
    }

    private final EventData data;
    private final Map<String, Code> codes = new ConcurrentHashMap<>();
    private final Map<String, Grant> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, Grant> idTokens = new ConcurrentHashMap<>();
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();

    OAuthApi(Backend backend) {
        data = backend.data;
        backend.route("GET POST", "/oauth/authorize", (call, m) -> authorize(call));
        backend.route("POST", "/oauth/token", (call, m) -> token(call));
        backend.route("GET", "/v2/me", (call, m) -> {
            Map<String, Object> a = member(call);
            return Json.of("id", "li-" + Json.text(a.get("id")),
                    "firstName", localized(a.get("first_name")), "lastName", localized(a.get("last_name")));
        });
        backend.route("GET", "/v2/emailAddress", (call, m) -> Json.of("elements",
                List.of(Json.of("handle~", Json.of("emailAddress", member(call).get("email"))))));
    }

    /** The log-in page: with a seeded attendee's e-mail and password, back to redirect_uri with a code;
     * with a wrong password, back with the error access_denied. */
    private Object authorize(Backend.Call call) {
        String redirect = call.param("redirect_uri");
        Map<String, Object> attendee = call.param("login") == null ? null : data.attendeeByEmail(call.param("login"));
        if (call.param("login") != null && redirect != null) {
            String reply;
            if (attendee != null && Json.text(attendee.get("password")).equals(call.param("password"))) {
                String code = UUID.randomUUID().toString();
                codes.put(code, new Code(Json.text(attendee.get("email")), call.param("nonce"), call.param("code_challenge")));
                reply = "code=" + code;
            } else {
                reply = "error=access_denied&error_description=" + URLEncoder.encode("Wrong e-mail or password", StandardCharsets.UTF_8);
            }
            String state = call.param("state");
            String to = redirect + (redirect.contains("?") ? "&" : "?") + reply
                    + (state == null ? "" : "&state=" + URLEncoder.encode(state, StandardCharsets.UTF_8));
            return new Backend.Reply(302, "text/plain", new byte[0], Map.of("Location", to));
        }
        StringBuilder form = new StringBuilder("<html><body><form method=\"post\" action=\"/oauth/authorize\">");
        for (String key : List.of("client_id", "redirect_uri", "state", "scope", "response_type", "nonce", "code_challenge", "code_challenge_method")) {
            if (call.param(key) != null) {
                form.append("<input type=\"hidden\" name=\"").append(key).append("\" value=\"")
                        .append(call.param(key).replace("\"", "&quot;")).append("\">");
            }
        }
        form.append("<input name=\"login\"><input name=\"password\" type=\"password\"><button>Sign in</button></form></body></html>");
        return new Backend.Reply(200, "text/html; charset=utf-8",
                form.toString().getBytes(StandardCharsets.UTF_8), Map.of());
    }

    /** authorization_code (code, and code_verifier when the authorization had a PKCE challenge) or
     * refresh_token (refresh_token): new access and refresh tokens. */
    private Object token(Backend.Call call) {
        String grant = call.param("grant_type");
        Code code = "authorization_code".equals(grant) ? codes.remove(String.valueOf(call.param("code")))
                : "refresh_token".equals(grant) ? new Code(refreshTokens.remove(String.valueOf(call.param("refresh_token"))), null, null) : null;
        if (code == null || code.email() == null || code.challenge() != null && !code.challenge().equals(s256(call.param("code_verifier")))) {
            return Backend.Reply.json(400, Json.of("error", "invalid_grant"));
        }
        String email = code.email();
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        Grant issued = new Grant(email, System.currentTimeMillis() + TOKEN_SECONDS * 1000);
        accessTokens.put(access, issued);
        refreshTokens.put(refresh, email);
        Map<String, Object> claims = Json.of("sub", email, "email", email);
        if (code.nonce() != null) claims.put("nonce", code.nonce());
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String idToken = b64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(Backend.GSON.toJson(claims).getBytes(StandardCharsets.UTF_8)) + ".";
        idTokens.put(idToken, issued);
        return Json.of("access_token", access, "token_type", "Bearer", "expires_in", TOKEN_SECONDS,
                "refresh_token", refresh, "scope", String.valueOf(call.param("scope")), "id_token", idToken);
    }

    /** The e-mail of the attendee that a valid access token was issued to, else null. */
    String emailFor(String accessToken) {
        Grant grant = accessToken == null ? null : accessTokens.get(accessToken);
        return grant == null || grant.expiresAt() < System.currentTimeMillis() ? null : grant.email();
    }

    /** The e-mail of the attendee that a valid access token or id token was issued to, else null. */
    String signedInBy(String token) {
        Grant grant = token == null ? null : idTokens.get(token);
        return grant == null || grant.expiresAt() < System.currentTimeMillis() ? emailFor(token) : grant.email();
    }

    /** PKCE's S256 challenge of a code verifier. */
    private static String s256(String verifier) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(String.valueOf(verifier).getBytes(StandardCharsets.US_ASCII));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(hash);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The attendee whose provider access token the call carries; 401 without a valid one. */
    private Map<String, Object> member(Backend.Call call) {
        String email = emailFor(call.token());
        if (email == null) {
            throw new Backend.Call.Unauthorized("invalid or expired provider token");
        }
        return data.attendeeByEmail(email);
    }

    private static Map<String, Object> localized(Object name) {
        return Json.of("localized", Json.of("en_US", Json.text(name)),
                "preferredLocale", Json.of("country", "US", "language", "en"));
    }
}
