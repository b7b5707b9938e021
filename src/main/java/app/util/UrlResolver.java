package app.util;

import android.content.Context;
import android.net.Uri;

import java.util.Set;

import app.config.AuthHosts;
import app.sync.AttendeeApi;
import app.sync.SyncPrefs;

import com.selbero.azimov.model.Attendee;

public class UrlResolver {

    /**
     * Removes the "name=value" pair by literal text match, trying the "&" form first. For
     * "a?x={:k:}&y=1" with the value "{:k:}" the result is "a?y=1", and for "a?x={:k:}" it is
     * "a".
     */
    private String removeQueryParam(String url, final String value) {
        Uri uri = Uri.parse(url);

        Set<String> names = uri.getQueryParameterNames();
        if (names != null && !names.isEmpty()) {
            for (String name : names) {
                String paramValue = uri.getQueryParameter(name);
                if (paramValue != null && paramValue.equals(value)) {
                    url = url.replace("&" + name + "=" + value, "");
                    url = url.replace("?" + name + "=" + value + "&", "?");
                    url = url.replace("?" + name + "=" + value, "");
                    // only the first matching parameter is removed
                    break;
                }
            }
        }

        return url;
    }

    private String stripPlaceholders(final String url) {
        // Removes any leftover "{:word.word:}" or "{:word|word:}" tokens that no replacement
        // filled.
        return url.replaceAll("\\{:(\\w+[\\.\\|]?\\w*)+:\\}", "");
    }

    protected String fillUserPlaceholders(Context context, final String urlText) {

        final String authUserId = SyncPrefs.getPref("external_user_id", "");
        final long attendeeId = AttendeeApi.getInstance().getUserId();
        // -1 from getUserId means no user, so the placeholder's query parameter is removed instead
        // of filled.
        String id = attendeeId == -1 ? null : Long.toString(attendeeId);

        final Attendee attendee = AttendeeApi.getInstance().getAttendee();
        final String name = attendee == null ? null : attendee.name();
        final String primaryText = attendee == null ? null : attendee.getPrimaryText();

        // Replacement order matters only for values that themselves contain placeholder text. A
        // later step cannot refill a token once an earlier step has replaced it.
        String url = replaceParam(urlText, "{:user.Id:}", id);
        url = replaceParam(url, "{:user.name:}", name);
        url = replaceParam(url, "{:user.picture_url:}", primaryText);

        if (SyncPrefs.hasKey("Sync_username")) {
            String username = SyncPrefs.getPref("Sync_username", "");
            url = replaceParam(url, "{:user.user_name:}", username);
        }

        final String serialNumber = AttendeeApi.getInstance().getOriginalSerial();
        url = replaceParam(url, "{:user.original_serial:}", serialNumber);

        url = replaceParam(url, "{:client_auth_token:}", SyncPrefs.getPref("external_token", ""));
        url = replaceParam(url, "{:client_auth_user_id:}", SyncPrefs.getPref("external_user_id", ""));
        url = replaceParam(url, "{:auth.custom.sso_id:}", authUserId);
        url = replaceParam(url, "{:auth.custom.access_token:}", SyncPrefs.getPref("external_token", ""));
        url = replaceParam(url, "{:auth.custom.email:}", SyncPrefs.getPref("external_user_profile_email", ""));
        url = replaceParam(url, "{:auth.custom.sso_token:}", SyncPrefs.getPref("external_token", ""));

        url = replaceParam(url, "{:auth.custom.host:}", AuthHosts.getHost());
        url = replaceParam(url, "{:auth.custom.web_host:}", AuthHosts.getWebHost());
        url = replaceParam(url, "{:auth.custom.web_host_2:}", AuthHosts.getWebHost2());

        url = replaceParam(url, "{:user.Id:}", id);
        url = replaceParam(url, "{:user.rsvp_token:}", SyncPrefs.getUserData("rsvp_token"));

        url = replaceParam(url, "{:auth.eventbase.access_token:}", SyncPrefs.getPref("Sync_token", ""));
        return url;
    }

    /**
     * Replaces a parameter in url with the given value
     *
     * @param url      url to fill
     * @param paramKey parameter key to replace
     * @param value    value to replace with
     * @return filtered url
     */
    protected String replaceParam(String url, String paramKey, String value) {
        if (url.contains(paramKey)) {
            String result;
            // An empty or absent value drops the entire query parameter that holds the
            // placeholder, not just the token. A placeholder outside the query string is left for
            // stripPlaceholders.
            if (AppUtil.hasText(value)) {
                result = url.replace(paramKey, value);
            } else {
                result = removeQueryParam(url, paramKey);
            }

            url = result;
        }

        return url;
    }

    /**
     * Modifies the given url based on the parameters found and returns a new url. Replaces any parameters
     * with actual values and strips the remaining placeholders.
     *
     * @param url url to modify
     * @return modified URL
     */
    public final String resolveUrl(Context context, String url) {
        url = fillUserPlaceholders(context, url);
        return stripPlaceholders(url);
    }

}
