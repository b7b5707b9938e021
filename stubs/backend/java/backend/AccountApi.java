/*
 * Part of the event backend's stand-in (see Backend): sign-in and the attendee's account, a plain
 * stand-in for the event's sign-in service. It accepts a seeded attendee's e-mail and password (or
 * an SSO id naming a seeded attendee's e-mail with the SSO token the proxy issued for it), issues
 * tokens and checks them on later calls; profile changes are kept and come back in the attendee
 * database and on the next sign-in.
 * Paths: /api/<ApiEndpoint name> (live_authenticate, logout, profile_update,
 * profile_get_categories, attendee_data, magic_link) and the password reset page
 * (/account/password_reset, the event's auth url).
 */
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class AccountApi {

    /** Attendee fields that are not profile data. */
    private static final Set<String> NOT_PROFILE = Set.of("password", "id", "roles_map", "permissions",
            "game_role", "attendee_group_code", "ua_tags", "categories_refs", "permissions_refs");

    private final EventData data;
    private final Backend backend;

    AccountApi(Backend backend) {
        data = backend.data;
        this.backend = backend;
        backend.route("POST", "/api/live_authenticate", (call, m) -> authenticate(call));
        backend.route("GET POST", "/api/logout", (call, m) -> {
            call.attendee();
            data.revoke(call.token());
            return Json.of("status", "ok");
        });
        backend.route("POST", "/api/profile_update", (call, m) -> updateProfile(call));
        backend.route("GET", "/api/profile_get_categories", (call, m) -> Json.list(data.event.get("attendee_categories")));
        backend.route("GET", "/api/attendee_data", (call, m) -> {
            call.attendee();
            return Json.map(Json.map(data.content("attendee_data")).get(call.param("profile_user_id")));
        });
        backend.route("POST", "/api/magic_link", (call, m) -> {
            String email = call.param("email");
            boolean known = email != null && data.attendeeByEmail(email) != null;
            if (known) data.kept(email, "magic_link").put(Json.now(), Json.of("email", email, "timestamp", Json.now()));
            return Backend.Reply.json(known ? 200 : 404, Json.of("status", known ? "sent" : "unknown", "email", email));
        });
        backend.route("GET POST", "/account/password_reset", (call, m) -> resetPassword(call));
    }

    /** The event's password reset page (its auth url): a seeded attendee's e-mail and a new password. */
    private Object resetPassword(Backend.Call call) {
        Map<String, Object> attendee = call.param("email") == null ? null : data.attendeeByEmail(call.param("email"));
        String password = call.param("password");
        boolean reset = attendee != null && password != null && !password.isEmpty();
        if (reset) attendee.put("password", password);
        String page = "<html><body>" + (reset ? "<p>Your password is reset.</p>"
                : "<form method=\"post\" action=\"/account/password_reset\"><input name=\"email\">"
                + "<input name=\"password\" type=\"password\"><button>Reset password</button></form>") + "</body></html>";
        return new Backend.Reply(reset || call.param("email") == null ? 200 : 404, "text/html; charset=utf-8",
                page.getBytes(java.nio.charset.StandardCharsets.UTF_8), Map.of());
    }

    /** Password login ({user, pass}), SSO login ({sso_id, sso_token}) or refresh ({refresh, token}). */
    private Object authenticate(Backend.Call call) {
        Map<String, Object> attendee;
        String refresh = call.param("refresh");
        if (refresh != null && !refresh.isEmpty()) {
            attendee = data.attendeeForRefresh(refresh);
        } else if (call.param("sso_id") != null) {
            String ssoId = call.param("sso_id");
            String user = ssoId.substring(ssoId.indexOf(":::") < 0 ? 0 : ssoId.indexOf(":::") + 3);
            // As the proxy's calls are checked: the SSO token that the proxy issued for that attendee.
            attendee = backend.proxy.issued(call.param("sso_token"), user) ? data.attendeeByEmail(user) : null;
        } else {
            attendee = data.attendeeByEmail(String.valueOf(call.param("user")));
            if (attendee != null && !Json.text(attendee.get("password")).equals(call.param("pass"))) attendee = null;
        }
        if (attendee == null) {
            return Backend.Reply.json(401, Json.of("error_code", 401, "message", "wrong credentials"));
        }
        Map<String, Object> session = new LinkedHashMap<>(data.issueTokens(attendee, refresh));
        session.putAll(signedIn(attendee));
        // The API key the app signs its further requests with (Backend checks their "auth").
        return new Backend.Reply(200, "application/json; charset=utf-8",
                Backend.GSON.toJson(session).getBytes(java.nio.charset.StandardCharsets.UTF_8),
                Map.of("X-Session-Info", data.issueApiKey()));
    }

    /** The attendee as the app's login and profile parsers read it. */
    static Map<String, Object> signedIn(Map<String, Object> attendee) {
        Map<String, Object> profileData = new LinkedHashMap<>();
        attendee.forEach((k, v) -> {
            if (!NOT_PROFILE.contains(k)) profileData.put(k, Json.text(v));
        });
        Map<String, Object> profile = Json.of("email", attendee.get("email"), "active", 1, "display_type", "a",
                "populated", true, "data", profileData);
        return Json.of(
                "user", Json.of("id", Json.text(attendee.get("id")), "profile", profile,
                        "ua_tags", attendee.getOrDefault("ua_tags", List.of())),
                "roles_map", attendee.getOrDefault("roles_map", Map.of()),
                "permissions", attendee.getOrDefault("permissions", ""),
                "game_role", attendee.getOrDefault("game_role", ""),
                "attendee_group_code", attendee.getOrDefault("attendee_group_code", ""));
    }

    /** {updates: "{data: {...}, categories: id}", ...}: kept on the attendee. */
    private Object updateProfile(Backend.Call call) {
        Map<String, Object> attendee = call.attendee();
        Map<String, Object> updates = Json.map(Backend.GSON.fromJson(call.param("updates"), Object.class));
        Map<String, Object> fields = new LinkedHashMap<>(Json.map(updates.get("data")));
        fields.keySet().removeAll(NOT_PROFILE);
        data.updateProfile(attendee, fields);
        if (updates.containsKey("categories")) {
            attendee.put("categories_refs", new ArrayList<>(List.of(updates.get("categories"))));
        }
        return signedIn(attendee);
    }
}
