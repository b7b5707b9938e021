/*
 * Drawer menu row that shows a survey count badge, first from a count cached in shared preferences
 * and then from the survey repository's live count stream. bind registers the row on the event bus
 * and opens subscriptions that unbind clears, so each bind must be matched by an unbind. A logout
 * event deletes the cached count and the last-check time. A new survey fetch runs only when the
 * refresh interval has passed or no count is cached.
 */
package survey3

import android.content.Context
import android.content.SharedPreferences
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.drawer.DrawerItem
import app.drawer.DrawerMenuItem
import app.menu.MenuItemViewHolder
import app.menu.MenuItemViewHolderBase
import app.menu.ViewHolderFactory
import app.sync.AttendeeApi
import app.util.AppLog
import com.pritelor.core.model.ProductCore
import com.selbero.azimov.Controller
import io.Subscribe
import app.bus.EventBus
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit
import elvafen.ProxyWebSurveyRepository
import navmenu.NavMenuTheme
import weltera.WelteRaComponent
import config.FavoritesConfig

class SurveyBadgeItemVH(view: View) : MenuItemViewHolder(view) {

    /**
     * Inflates the badge row layout without attaching it to the parent; the presenter registers
     * this factory for the surveys path.
     */
    companion object FACTORY : ViewHolderFactory {
        override fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup?): MenuItemViewHolderBase {
            val layout = inflater.inflate(com.pritelor.proxy.R.layout.drawer_survey_badge_item, parent, false)
            return SurveyBadgeItemVH(layout)
        }
    }

    private val config: FavoritesConfig = FavoritesConfig()

    /**
     * Holds the subscriptions made in bind so that unbind can dispose them together.
     */
    private val subscriptions = CompositeDisposable()

    override fun bind(menuItem: DrawerItem, theme: NavMenuTheme) {

        EventBus.register(this)

        super.bind(menuItem, theme)

        // Check if the badge should display count if the user logged in
        val shouldDisplayBadge = menuItem is DrawerMenuItem
                && menuItem.options.optInt("side_menu_survey_count", 0) == 1

        // Cached count saved in the prefs
        super.emitCount(getPrefs().getInt("unreadcount", 0))

        // Live updates need the menu option set to 1 and a sync token; without both, only the
        // cached count is shown.
        if (shouldDisplayBadge && AttendeeApi.getInstance().hasSyncToken()) {
            // Observing the surveys and calculate the count
            val repository = ProductCore.getInstance().getFeature(WelteRaComponent::class.java)
                .surveyRepository() as ProxyWebSurveyRepository
            subscriptions.add(repository.surveyCount
                .subscribe { surveysCount -> super.emitCount(surveysCount) })

            // Fetches surveys when the interval has passed or no count has been cached yet; errors
            // are only logged.
            if (isRefreshDue() || !getPrefs().contains("unreadcount")) {
                subscriptions.add(ProductCore.getInstance().getFeature(WelteRaComponent::class.java)
                    .surveyRepository().getSurveys().subscribe({ surveys -> }, { e ->
                        AppLog.verbose(logTag, e.message)
                    }))
            }
        }

    }

    override fun unbind() {
        super.unbind()
        subscriptions.clear()
        EventBus.unregister(this)
    }

    @Suppress("unused")
    @Subscribe
    fun onAttendeeLogout(event: AttendeeApi.LogoutEvent) {
        // Remove last check and unread count
        getPrefs().edit().remove("last_check").apply()
        // Removing unreadcount also makes the next bind fetch surveys, because the contains check
        // then fails.
        getPrefs().edit().remove("unreadcount").apply()
    }
    override fun getLogTag(): String {
        return "ElvaFenBadgeItemVH"
    }

    /**
     * Check if the refresh is due since the last time
     */
    private fun isRefreshDue(): Boolean {
        // With a 60-second setting, a refresh is due once more than 60000 ms have passed since
        // last_check; with no last_check stored the base is 0, so a refresh is due.
        val current = System.currentTimeMillis()
        return current > getLastCheckTime() + TimeUnit.SECONDS.toMillis(config.unreadMessageCountSecondsRefresh().toLong())
    }

    /**
     * Get last time the check was performed
     */
    private fun getLastCheckTime(): Long {
        return getPrefs().getLong("last_check", 0L)
    }

    /**
     * Destination Preference where to save the data
     *
     * @return preference,
     */
    private fun getPrefs(): SharedPreferences {
        return Controller.getAppContext().getSharedPreferences("survey_count", Context.MODE_PRIVATE)
    }
}
