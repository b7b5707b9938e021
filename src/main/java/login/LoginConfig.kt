/*
 * Both settings are read again on each access, and the class is open so a subclass can supply its
 * own.
 */
package login

import app.config.AppConfig
import app.res2.ClassNameHelper

/**
 * Settings of the passwordless (magic link) log-in.
 */
open class LoginConfig {
    open val isEnabled: Boolean
        get() = AppConfig.isPasswordlessLoginEnabled()

    /**
     * Default: "passwordless".
     */
    open val liveUrlPath: String
        get() = ClassNameHelper.getStringOrDefault("CONFIG_passwordless_login_live_url_path", "passwordless")
}
