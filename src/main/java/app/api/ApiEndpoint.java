package app.api;

import app.res2.ClassNameHelper;
import com.selbero.azimov.model.GlobalPreferences;

/**
 * The event server's API endpoints. The server's address is a setting, the config key
 * {@value #BASE_URL_KEY} (read through ClassNameHelper: its cache preferences, the app's
 * settings tables, then the resources); each endpoint's URL is that address, "api/" and its
 * name, and the postfix last set on it. The proxy serves REGISTRATIONS and MEETINGS under their
 * method names.
 */
public enum ApiEndpoint {
    attendee_data("api/attendee_data", true),
    profile_get_categories("api/profile_get_categories", true),
    profile_update("api/profile_update", true),
    logout("api/logout", true),
    live_authenticate("api/live_authenticate", false),
    magic_link("api/magic_link", false),
    favorite_sync("api/favorite_sync", true),
    note_sync("api/note_sync", true),
    feedback_sync("api/feedback_sync", true),
    message_sync("api/message_sync", true),
    message_email("api/message_email", true),
    matches("api/matches", true),
    action_leaderboard("api/action_leaderboard", true),
    action_get_sections("api/action_get_sections", true),
    action_get_rank("api/action_get_rank", true),
    action_add_actions("api/action_add_actions", true),
    psn_messages("api/psn_messages", true),
    psn_message_detail("api/psn_message_detail/", true),
    psn_message_like("api/psn_message_like/", true),
    live_polls("api/live_polls", true),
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

    /**
     * The server's address without a trailing slash, or "" when none is set. Until the event's
     * settings give one (and whenever their cache has just been cleared), it is the address this
     * install was pointed at: the same key in GlobalPreferences.
     */
    public static String getBaseUrl() {
        String url = ClassNameHelper.getString(BASE_URL_KEY);
        if (url == null || url.isEmpty()) {
            url = GlobalPreferences.getInstance().getString(BASE_URL_KEY, "");
        }
        return url.replaceAll("/+$", "");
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
