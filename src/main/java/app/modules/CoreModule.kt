/*
 * Hands the core this module's name, its version and two arrays of ComponentBundles, each pairing
 * the class a component is looked up by with its instance and, for some, an initializer. Both
 * arrays are computed properties, so every read builds a fresh array and constructs every
 * component anew, and the casts inside them run at that read too. The version, by contrast, is
 * read from resources only once, when the module is constructed.
 */
package app.modules

import android.app.Application
import android.content.Context
import app.analytics.AnalyticsComponent
import app.analytics.AnalyticsInitializer
import app.beacon.BeaconComponent
import app.beacon.BeaconFeature
import app.beacon.BluetoothBeaconManager
import app.beacon.DefaultBeaconDelegateManager
import app.crypto.store.PreferenceRegistry
import app.database2.ProductComponent
import app.database2.SqlCipherInitializer
import app.eventdetail.DetailPlugin
import app.eventdetail.EventDetailPlugin
import app.lifecycle.AppComponents
import app.map.config.LazySettingsHolder
import app.map.config.SettingsHolder
import app.multievent.DefaultMultiEventComponent
import app.multievent.MultiEventComponent
import app.navigation.NavigationComponent
import app.network.pinning.PinningRegistry
import app.res2.StringRes
import app.router.RouterComponent
import app.share.ShareComponent
import app.startup.StartupFeature
import app.state.StateProvider
import app.state.ViewStateHolder
import app.support.ServiceLocator
import app.sync.NoteSyncApi
import app.sync.SyncRunner
import app.wiring.AppComponent
import app.wiring.AppLifecycleInitializer
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.CoreModel
import com.pritelor.core.model.ProductCore
import com.pritelor.core.model.StoreProvider
import com.pritelor.core.user.UserManager
import playback.AudioPlaybackFeature
import playback.PlaybackManager
import vd.AudioFeature

/**
 * The core's own module, which CoreModel.addDefaultModules registers first: the components that
 * the core and every feature look up (app info, user, app services, database, state, analytics,
 * navigation and routing, and the app-wide services that no feature's module brings: beacons,
 * events, preferences, pinning, sync, sharing, map settings, media playback) and the features that startAll needs
 * (details, the start), and the audio feature, whose playback a link stops.
 */
class CoreModule(private val context: Context, private val product: CoreModel) : Module {

    override val name: String = "Core"

    /**
     * This is read in the constructor, so the context must already give access to resources when
     * the module is built.
     */
    override val version: String = context.getString(StringRes.product_version)

    /**
     * The first argument is the lookup key, and each instance must be a subtype of it to compile:
     * StateProvider gets a ViewStateHolder, AnalyticsComponent an AppComponents,
     * MultiEventComponent a DefaultMultiEventComponent and SettingsHolder a LazySettingsHolder, so
     * callers ask by the key class. Reading this throws ClassCastException unless product is a
     * ProductCore and context an Application, and the beacon lambda needs a
     * DefaultBeaconDelegateManager in the same way. AppComponent, ProductComponent,
     * AnalyticsComponent and BeaconComponent carry an initializer.
     */
    override val components: Array<ComponentBundle<*>>
        get() = arrayOf(
            ComponentBundle(AppInfoProvider::class, AppInfoProvider(context, product)),
            ComponentBundle(UserManager::class, UserManager()),
            ComponentBundle(AppComponent::class, AppComponent(context, product as ProductCore), AppLifecycleInitializer(context as Application)),
            ComponentBundle(ProductComponent::class, ProductComponent(context, product as ProductCore), SqlCipherInitializer()),
            ComponentBundle(ServiceLocator::class, ServiceLocator(context, product)),
            ComponentBundle(StateProvider::class, ViewStateHolder()),
            ComponentBundle(AnalyticsComponent::class, AppComponents(context, product, StoreProvider()), AnalyticsInitializer(context)),
            ComponentBundle(NavigationComponent::class, NavigationComponent()),
            ComponentBundle(RouterComponent::class, RouterComponent()),
            ComponentBundle(BeaconComponent::class, BeaconComponent(product as ProductCore),
                BeaconFeature(product) { (it as DefaultBeaconDelegateManager).addBeacon(BluetoothBeaconManager(context)) }),
            ComponentBundle(MultiEventComponent::class, DefaultMultiEventComponent(context)),
            ComponentBundle(PreferenceRegistry::class, PreferenceRegistry(context)),
            ComponentBundle(PinningRegistry::class, PinningRegistry()),
            ComponentBundle(SyncRunner::class, SyncRunner()),
            ComponentBundle(NoteSyncApi::class, NoteSyncApi()),
            ComponentBundle(ShareComponent::class, ShareComponent()),
            ComponentBundle(SettingsHolder::class, LazySettingsHolder()),
            ComponentBundle(PlaybackManager::class, PlaybackManager())
        )

    /**
     * This is also rebuilt on each read. AudioFeature is keyed to an AudioPlaybackFeature made
     * from the same context and product, and none of these three bundles has an initializer.
     */
    override val extraComponents: Array<ComponentBundle<*>>
        get() = arrayOf(
            ComponentBundle(DetailPlugin::class, EventDetailPlugin()),
            ComponentBundle(StartupFeature::class, StartupFeature()),
            ComponentBundle(AudioFeature::class, AudioPlaybackFeature(context, product))
        )
}
