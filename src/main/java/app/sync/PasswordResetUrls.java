package app.sync;

import android.net.Uri;
import android.text.TextUtils;

import app.config.AppConfig;

/**
 * Provides links and settings for password recovery
 */
public class PasswordResetUrls {

    /**
     * The single %s receives the email.
     */
    private final static String DEFAULT_RESET_URL = "https://passwordreset.example/?pid=%s";

    public PasswordResetUrls() {
    }

    public String buildPasswordResetUrl(final String email) {
        //A configured template overrides the default one
        String template = AppConfig.getPasswordResetUrlTemplate();
        // A configured template is used as it is. Only null falls back to the default, so an empty
        // template stays empty.
        if(template == null) {
            template = DEFAULT_RESET_URL;
        }
        // A template must hold exactly one %s slot for the email.
        return String.format(template, Uri.encode(email));
    }

    public String getSignupUrl() {
        return AppConfig.getFavoriteSyncNewAccount();
    }

    public String getSupportUrl() {
        return AppConfig.getFavoriteSyncEmailSupport();
    }

    public boolean isPasswordRecoveryEnabled() {
        return AppConfig.isPasswordRecoveryEnabled();
    }

    public boolean isPasswordlessLoginEnabled() {
        return AppConfig.isPasswordlessLoginEnabled();
    }

    /**
     * Treats both null and an empty string as having no sign-up URL.
     */
    public boolean hasSignupUrl() {
        return !TextUtils.isEmpty(getSignupUrl());
    }

    public boolean hasSupportUrl() {
        // Unlike hasSignupUrl, an empty string counts as present here.
        return getSupportUrl() != null;
    }
}
