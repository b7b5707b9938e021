package app.config;

import app.res2.ClassNameHelper;

/**
 * The hosts of a custom sign-in service, which link templates name as {:auth.custom.host:},
 * {:auth.custom.web_host:} and {:auth.custom.web_host_2:}: the settings AUTH_custom_host,
 * AUTH_custom_web_host and AUTH_custom_web_host_2, "" when unset.
 */
public final class AuthHosts {

    private AuthHosts() {
    }

    public static String getHost() {
        return ClassNameHelper.getStringOrDefault("AUTH_custom_host", "");
    }

    public static String getWebHost() {
        return ClassNameHelper.getStringOrDefault("AUTH_custom_web_host", "");
    }

    public static String getWebHost2() {
        return ClassNameHelper.getStringOrDefault("AUTH_custom_web_host_2", "");
    }
}
