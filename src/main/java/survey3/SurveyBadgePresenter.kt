package survey3

import app.navigation.NavigationComponent
import app.sync.AttendeeApi
import com.pritelor.core.model.ProductCore
import io.Subscribe
import weltera.WelteRaComponent
import config.FavoritesConfig

/**
 * Survey count badge presenter
 */
class SurveyBadgePresenter : NavigationComponent() {
    /**
     * Gates whether the badge row is registered at all.
     */
    private val config = FavoritesConfig()
    override fun init() {
        // Register side menu item to display (if enabled)
        if (config.surveysCountEnabled()) {
            // Maps the surveys feature path to the badge row factory; must run before
            // super.init so the state is in place.
            pageState.put(ProductCore.getInstance().getFeature(WelteRaComponent::class.java).path, SurveyBadgeItemVH.FACTORY)
        }
        super.init()
    }

    /**
     * Reloads on login so the badge row can begin showing live counts.
     */
    @Suppress("unused")
    @Subscribe
    fun onProxyAttendeeLogin(event: AttendeeApi.LoginEvent) {
        loadData()
    }

    /**
     * Reloads on logout so the badge row is rebuilt without a user.
     */
    @Suppress("unused")
    @Subscribe
    fun onProxyAttendeeLogout(event: AttendeeApi.LogoutEvent) {
        loadData()
    }
}
