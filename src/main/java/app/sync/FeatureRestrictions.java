/*
 * A lazily created singleton checks access restrictions written as JSON objects whose keys are
 * permission or role names. getRestrictionKeys supplies the session user's role names when
 * role-based restrictions are configured, and the stored auth permissions otherwise. isAllowed
 * parses the restriction text, and matchesRestrictions grants access when any key set to 1 is
 * among those names. getAccessState turns a denial into DISABLED or HIDDEN, and isFeatureAllowed
 * builds a one-key restriction from a Feature with RestrictionBuilder.
 */
package app.sync;

import android.content.Context;

import app.account.Role;
import app.account.User;
import app.config.AppConfig;
import app.util.AppLog;
import app.util.AppUtil;

import com.pritelor.core.model.ProductCore;
import com.pritelor.core.user.UserManager;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Feature Restrictions
 *
 * Gets the user's roles or permissions and feature restrictions, compares them
 * and returns access levels for features.
 *
 * If no restriction is specified, access is allowed.
 */
public class FeatureRestrictions {

    private static FeatureRestrictions instance;
    protected FeatureRestrictions() {
    }

    public static FeatureRestrictions getInstance() {
        if (instance == null) {
            instance = new FeatureRestrictions();
        }

        return instance;
    }

    public enum AccessState {
        HIDDEN,
        DISABLED,
        NORMAL,
    }

    private List<String> getRestrictionKeys() {
        if (AppConfig.isAccessRestrictionUserRolesEnabled()) {
            UserManager userManager = ProductCore.getInstance().getComponent(UserManager.class);
            User session = userManager.getSession();
            List<String> userRoles = new LinkedList<>();
            // With no session the list stays empty, so any restriction object denies access.
            if(session != null) {
                for (Role role : session.getRoles()) {
                    userRoles.add(role.getName());
                }
            }

            return userRoles;
        } else {
            return SyncPrefs.getAuthPermissions();
        }
    }

    private boolean isAllowed(List<String> permissions, String json) {
        boolean isAllowed = true;

        // Null or empty restriction text means no restriction, so access is allowed.
        if (AppUtil.hasText(json)) {
            try {
                JSONObject j = new JSONObject(json);

                isAllowed = matchesRestrictions(permissions, j);
            } catch (JSONException e) {
                // Text that is not JSON is treated as a single name: "admin" is allowed only when
                // the list contains "admin".
                isAllowed = permissions.contains(json);
            }
        }

        return isAllowed;
    }

    /**
     * Access needs at least one key whose value reads as 1 and that also appears in permissions,
     * and a null or empty object denies. For example, {"staff":1,"vip":0} denies ["vip"] and
     * allows ["staff"].
     */
    private boolean matchesRestrictions(List<String> permissions, JSONObject restrictions) {
        boolean isAllowed = false;

        if (restrictions != null) {
            Iterator iter = restrictions.keys();
            while (iter.hasNext()) {
                String key = ((String) iter.next());
                if (restrictions.optInt(key) == 1 && permissions.contains(key)) {
                    isAllowed = true;
                    break;
                }
            }
        }

        return isAllowed;
    }

    public AccessState getAccessState(Context context, String json, String type) {
        if (AppUtil.hasText(json) && AppUtil.hasText(type)) {
            // Only the types "enabled", "visible" and "hidden" change the result. A denied check
            // with any other type still returns NORMAL.
            if (!isPermitted(context, json)) {
                if (type.equals("enabled")) {
                    return AccessState.DISABLED;
                } else if (type.equals("visible") || type.equals("hidden")) {
                    return AccessState.HIDDEN;
                }
            }
        }

        return AccessState.NORMAL;
    }

    public boolean isPermitted(Context context, String json) {
        return isAllowed(getRestrictionKeys(), json);
    }

    public boolean isFeatureAllowed(Feature feature) {
        // Always uses the stored auth permissions and never session roles, even when isPermitted
        // would use roles.
        List<String> permissions = SyncPrefs.getAuthPermissions();

        JSONObject requestedFeature = RestrictionBuilder.forFeature(feature).toJson();

        return matchesRestrictions(permissions, requestedFeature);
    }

    public enum Feature {
        attendee_list, attendee_messaging_instant, attendee_messaging_email, attendee_stream,
        attendee_polls,
        custom_p1, custom_p2, custom_p3, custom_p4,
        custom_p5, custom_p6, custom_p7, custom_p8,
        media_video,
        action_connections,
    }

    public static class RestrictionBuilder {
        JSONObject restrictions;

        public RestrictionBuilder() {
            restrictions = new JSONObject();
        }

        public static RestrictionBuilder forFeature(Feature feature) {
            RestrictionBuilder restrictionBuilder = new RestrictionBuilder();
            restrictionBuilder.addFeature(feature);
            return restrictionBuilder;
        }

        public RestrictionBuilder add(String value) {
            try {
                // The value is stored as the string "1". org.json's optInt converts numeric
                // strings, so matchesRestrictions still reads it as 1.
                restrictions.put(value, "1");
            } catch (JSONException e) {
                AppLog.verboseWithError("Restriction", "add", e);
            }
            return this;
        }

        public RestrictionBuilder addFeature(Feature feature) {
            // Underscores become dots, so attendee_messaging_email becomes
            // "attendee.messaging.email".
            return add(feature.toString().replaceAll("_", "."));
        }

        public JSONObject toJson() {
            return restrictions;
        }
    }
}
