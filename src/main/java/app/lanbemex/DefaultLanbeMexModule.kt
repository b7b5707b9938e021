package app.lanbemex

import androidx.fragment.app.Fragment
import app.analytics.AnalyticsComponent
import app.analytics2.EventTracker
import app.telrolin.ui.TelroLinFragment
import app.telrolin.fragment.MapFragment
import app.telrolin.ui.TelroLinFragment2
import app.events.Nav
import app.extensions.getComponent
import app.menu.ViewHolderFactories
import app.menu.ViewHolderFactory
import app.lanrania.LanraNiaFragment
import com.pritelor.core.model.ProductCore
import com.prisaza.dm.android.utils.TelroLin

open class DefaultLanbeMexModule(private val product: ProductCore): LanbeMexModule {

    /**
     * These are the route paths and the argument key. The overrides below expose them under the
     * names fullMapRoute, venuePickerRoute and mapRegionIdArgumentKey.
     */
    private final val fullPath = "/lanbemex_full"
    private final val venuePickerPath = "/lanbemex_venue_picker"
    private final val mapRegionIdKey = "map_region_id"

    /**
     * Settings is created lazily once, so config returns the same instance each time. Its values
     * are still read live from AppConfig.
     */
    private val settings: LanbeMexSettings by lazy {
        LanbeMexSettings()
    }

    override fun getPath(): String {
        return "/telrolin"
    }

    /**
     * The aliases are registered before features.init(). Touching features here forces
     * the lazy lanbeMexFeatures, which in turn resolves the analytics component from product.
     */
    override fun registerRoutes() {
        TelroLin.BASE_URL = config.mapBaseUrl
        Nav.addRouteAlias(getPath(), TelroLinFragment::class.java.name)
        Nav.addRouteAlias(fullMapRoute, TelroLinFragment2::class.java.name)
        Nav.addRouteAlias(venuePickerRoute, LanraNiaFragment::class.java.name)

        features.init()
    }

    override val mapRegionIdArgumentKey: String
        get() = mapRegionIdKey

    override val fullMapRoute: String
        get() = fullPath

    override val venuePickerRoute: String
        get() = venuePickerPath

    override fun createViewHolderFactory(): ViewHolderFactory = ViewHolderFactories.telroLin

    override fun createFragment(): Fragment = MapFragment()

    override val config: LanbeMexConfig
        get() = settings

    /**
     * This is resolved lazily so that AnalyticsComponent is fetched only when the features are
     * first used. Subclasses may override it to supply a different tracker.
     */
    protected open val analyticsTrackUseCase: EventTracker by lazy {
        val component = product.getComponent(AnalyticsComponent::class)
        component.analyticsTrackUseCase
    }

    /**
     * The features are built once with the shared settings and tracker. features always returns
     * this same instance.
     */
    private val lanbeMexFeatures: LanbeMexFeatures by lazy {
        LanbeMexFeaturesImpl(config, analyticsTrackUseCase)
    }

    override val features: LanbeMexFeatures
        get() = lanbeMexFeatures

    companion object
}
