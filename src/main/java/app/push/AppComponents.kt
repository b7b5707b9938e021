/*
 * Supplies the push module's dependencies, each built once on first read through a Kotlin lazy
 * delegate and exposed by an overriding getter. Reading extras also builds optionalService and
 * eventBus, and reading storage also builds pushConfig, so nothing is created until a caller asks
 * for it.
 */
package app.push


import app.extensions.getAppComponent
import app.geo.GeoPushConfig
import app.map.config.SettingsHolder
import app.push.tags.PushTagManager
import app.push.tags.PushTagService
import app.push2.PushTagManager as DefaultPushTagService
import app.push2.UrbanAirshipPushService
import app.push3.PushModule
import app.eventbus.EventRepository
import com.pritelor.core.model.ProductCore
import consent.ConsentSettings
import feature.DefaultPushFeatureProvider
import push.PushFeatureProvider

open class AppComponents : PushModule {

    /**
     * Looked up from the component registered for SettingsHolder on the ProductCore singleton.
     * Being lazy, the lookup happens only when extras is first built.
     */
    private val eventBusLazy = lazy {
        getAppComponent(ProductCore.getInstance(), SettingsHolder::class).settings
    }

    /**
     * The tag manager uses the same tag service instance as optionalService.
     */
    private val extrasLazy = lazy {
        PushTagManager(optionalService, eventBus = eventBus)
    }

    private val pushConfigLazy = lazy {
        GeoPushConfig()
    }

    /**
     * The push service is returned as the consent storage and is built from pushConfig.
     */
    private val storageLazy = lazy {
        UrbanAirshipPushService(pushConfig)
    }

    private val pushProviderLazy = lazy {
        DefaultPushFeatureProvider()
    }

    private val optionalServiceLazy = lazy {
        DefaultPushTagService()
    }

    private val eventBus: EventRepository get() = eventBusLazy.value

    override fun onDestroy() {
    }

    /**
     * Every getter returns the cached lazy value, so repeated reads give the same instance.
     */
    override val pushProvider: PushFeatureProvider
        get() = pushProviderLazy.value

    override val optionalService: PushTagService
        get() = optionalServiceLazy.value

    override val pushConfig: PushConfig
        get() = pushConfigLazy.value

    override val storage: ConsentSettings
        get() = storageLazy.value

    override val extras: PushTagManager
        get() = extrasLazy.value
}
