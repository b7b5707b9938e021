/*
 * Wires the LinkedIn integration together. Open factory methods build the preferences, scopes,
 * OAuth settings and OAuth service, and two lazies combine them into a session manager and a
 * profile repository on first use. Because the lazies call the open factories, a subclass that
 * overrides a factory changes what apiService and getAccountManager return. init() registers the
 * login route that the session manager navigates to, so it must run before any login is awaited.
 */
package integration.linkedin

import android.content.Context
import app.auth.LinkedInAuthConfig
import app.linkedin.LinkedInApi
import com.github.scribejava.core.builder.ServiceBuilder
import com.github.scribejava.core.oauth.OAuth20Service
import app.events.Nav
import app.linkedin2.LinkedInProfileRepository
import app.linkedin2.ProfileProvider
import app.modules.BaseComponent
import com.pritelor.core.model.CoreModel
import com.pritelor.integration.linkedin.view.LinkedInDialogActivity

open class LinkedInModule(private val context: Context, product: CoreModel) : BaseComponent {

    companion object ModuleDefaults {}

    private val accountManager = lazy {
        LinkedInSessionManager(this.createPreferences())
    }
    /**
     * The repository gets its own LinkedInPreferences instance, separate from the session
     * manager's, though both read the same global preferences through PrefsGlobalProvider.
     */
    private val serviceLazy: Lazy<ProfileProvider> = lazy {
        LinkedInProfileRepository(
            this.createScopes(),
            this.createOAuthService(),
            this.getAccountManager(),
            this.createPreferences(),
            baseUrl = context.getString(R.string.linkedin_service_base_url)
        )
    }

    open val apiService: ProfileProvider
        get() = serviceLazy.value

    open fun getAccountManager(): LinkedInSessionManager = accountManager.value

    open fun createPreferences() = LinkedInPreferences(PrefsGlobalProvider)

    open fun createScopes() = LinkedInScopes()

    open fun createOAuthService(): OAuth20Service {
        // Each setting below is read from a freshly created LinkedInAuthConfig.
        val serviceBuilder = ServiceBuilder(createOAuthSettings().getApiKey()).apply {
            // A blank secret is treated as no secret.
            val secret = createOAuthSettings().getApiSecret()?.takeIf { it.isNotBlank() }
            secret?.let { apiSecret(it) }
            callback(createOAuthSettings().getSuccessUrl())
            defaultScope(createOAuthSettings().getScopes())
        }
        return serviceBuilder.build(LinkedInApi.getInstance())
    }

    open fun createOAuthSettings() = LinkedInAuthConfig(this.createScopes())

    override fun init() = registerRoutes()

    fun registerRoutes() {
        Nav.addRouteAlias("/login_linkedin", LinkedInDialogActivity::class.java.name)
    }
}
