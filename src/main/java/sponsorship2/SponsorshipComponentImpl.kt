/*
 * Builds the sponsorship data stack for one ProductCore. The prefs cache and the base-URL provider
 * are created with the instance, while the service and the repository are built on first access
 * through weakLazy. createPresenter reads the repository, which reads the service and the cache,
 * so its first call builds the whole chain. The open properties let a subclass replace any piece.
 */
package sponsorship2

import app.extensions.getAppComponent
import app.sessions.SessionItemConverter
import app.sponsorship.BaseUrlProvider
import app.sponsorship.ConfigSponsorshipBaseUrl
import sponsorship3.PrefsLocalSponsorshipSource
import app.sponsorship4.SponsoredScheduleSource
import app.sponsorship5.SponsorshipItemMapper

import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.ProductCore
import sponsorship.data.DefaultSponsorshipRepository
import sponsorship.data.SponsorshipRepository
import app.sponsorship3.SponsorshipService

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

import lazy.cache.weakLazy

internal open class SponsorshipComponentImpl(val product: ProductCore) : SponsorshipComponent {

    open val cache: PrefsLocalSponsorshipSource = PrefsLocalSponsorshipSource()

    open val preferences: BaseUrlProvider = ConfigSponsorshipBaseUrl()

    open val sponsorshipService: SponsorshipService by weakLazy { getAppComponent(product, AppInfoProvider::class).let { SponsorshipService(it, preferences) } }

    open val sponsorshipRepository: SponsorshipRepository by weakLazy {
        // Each repository built gets its own IO scope, and SupervisorJob stops one failed child
        // coroutine from cancelling the rest.
        val coroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
        val appInfoProvider = product.getAppComponent(AppInfoProvider::class.java)
        DefaultSponsorshipRepository(sponsorshipService, cache, coroutineScope, appInfoProvider)
    }

    init {
        val ss = SponsorshipItemMapper()
    }

    override fun createPresenter(): SessionItemConverter = SponsoredScheduleSource(sponsorshipRepository)

}
