/*
 * Builds the authentication config from the first app-info item and falls back to a fixed default.
 * observeUserState starts with passwordless login off and the live recaptcha URL. mapUserState
 * then overrides the passwordless flag and the forgot-password URI from the event data.
 */
package auth2

import android.net.Uri
import app.api.ApiEndpoint
import app.config.AppConfig
import auth.AuthConfig
import com.pritelor.core.model.AppInfo
import com.pritelor.core.model.AppInfoProvider
import io.reactivex.Observable
import login.LoginConfig

class DefaultUserStateProvider(
    private val loginConfig: LoginConfig,
    private val appInfoProvider: AppInfoProvider,
) : UserStateProvider {

    /**
     * Joins the base live URL and the configured path with a slash, e.g. base B and path P give
     * "B/P".
     */
    private fun buildLiveUrl(): String =
        String.format("%s/%s", ApiEndpoint.getBaseLiveUrl(), loginConfig.liveUrlPath)

    private fun mapUserState(defaultConfig: AuthConfig, appInfo: AppInfo): AuthConfig {
        // The event's magic-link flag wins; the login config's flag applies only when there is no
        // event or that flag is null.
        val enabled = appInfo.event?.isMagicLinkEnabled ?: loginConfig.isEnabled

        // With no event or no auth URL this is null, and it replaces the default's forgot-password
        // URI.
        val uri = appInfo.event?.authUrl?.let { Uri.parse(it) }

        return defaultConfig.copy(
            usePasswordlessLogin = enabled,
            forgotPasswordUri = uri
        )
    }

    override fun observeUserState(): Observable<AuthConfig> {
        val initialConfig = AuthConfig(
            usePasswordlessLogin = false,
            passwordlessLoginRecaptchaUri = buildLiveUrl(),
            forgotPasswordUri = null,
            forgotPasswordOpenExternal = AppConfig.isPasswordRecoveryOpenExternal()
        )

        // Only the first item is used; an error or an empty source yields the unmodified initial
        // config, so exactly one config is emitted.
        return appInfoProvider.appInfoObservable.firstElement()
            .map { appInfo -> mapUserState(initialConfig, appInfo)  }
            .onErrorReturnItem(initialConfig)
            .defaultIfEmpty(initialConfig)
            .toObservable()
    }
}
