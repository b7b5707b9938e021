package app.api;

import app.res2.ClassNameHelper;

/**
 * The event server's API endpoints. The server's address is a setting, the config key
 * {@value #BASE_URL_KEY} (read through ClassNameHelper: its cache preferences, the app's
 * settings tables, then the resources); each endpoint's URL is that address, its path, and the
 * postfix last set on it.
 */
public enum ApiEndpoint {
    attendee_data("attendee/data", true),
    profile_get_categories("profile/categories", true),
    profile_update("profile/update", true),
    logout("logout", true),
    live_authenticate("login", false),
    magic_link("login/magic-link", false),
    favorite_sync("favorites/sync", true),
    note_sync("notes/sync", true),
    feedback_sync("feedback/sync", true),
    message_sync("messages/sync", true),
    message_email("messages/email", true),
    matches("matches", true),
    action_leaderboard("game/leaderboard", true),
    action_get_sections("game/sections", true),
    action_get_rank("game/rank", true),
    action_add_actions("game/actions", true),
    psn_messages("social/messages", true),
    psn_message_detail("social/messages/", true),
    psn_message_like("social/messages/", true),
    REGISTRATIONS("registrations", true),
    MEETINGS("meetings", true);

    public static final String BASE_URL_KEY = "CONFIG_api_base_url";

    private final String path;
    private final boolean needsAuthToken;
    private String urlPostfix = "";

    ApiEndpoint(String path, boolean needsAuthToken) {
        this.path = path;
        this.needsAuthToken = needsAuthToken;
    }

    /** The server's address without a trailing slash, or "" when none is set. */
    public static String getBaseUrl() {
        String url = ClassNameHelper.getStringOrNull(BASE_URL_KEY);
        return url == null ? "" : url.replaceAll("/+$", "");
    }

    /** The address that log-in pages are served from: the same server. */
    public static String getBaseLiveUrl() {
        return getBaseUrl();
    }

    public String getUrl() {
        return getBaseUrl() + "/" + path + urlPostfix;
    }

    /** The name under which the proxy serves this endpoint. */
    public String getMethod() {
        return path;
    }

    public void setUrlPostfix(String urlPostfix) {
        this.urlPostfix = urlPostfix == null ? "" : urlPostfix;
    }

    /** An endpoint can be called once a server is set. */
    public boolean isEnabled() {
        return !getBaseUrl().isEmpty();
    }

    /** Requests to the event server are signed when the app holds an API key. */
    public boolean isSecure() {
        return true;
    }

    public boolean needsAuthToken() {
        return needsAuthToken;
    }
}
