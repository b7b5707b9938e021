package app.push


import app.extensions.getAppComponent
import app.geo.GeoPushConfig
import app.map.config.SettingsHolder
import app.push.tags.PushTagManager
import app.push.tags.PushTagService
import app.push2.DefaultPushTagService
import app.push2.UrbanAirshipPushService
import app.push3.PushModule
import app.repository.EventRepository
import com.pritelor.core.model.ProductCore
import consent.ConsentSettings
import feature.DefaultPushFeatureProvider
import push.PushFeatureProvider

/**
 * Each dependency is created lazily on first access and then reused for this instance.
 */
open class AppComponents : PushModule {

    /**
     * Resolved from the app component at first use, so ProductCore must already be set up.
     */
    private val pushManagerLazy = lazy {
        getAppComponent(ProductCore.getInstance(), SettingsHolder::class).eventRepository
    }

    /**
     * The tag manager uses the same tag service instance returned by getOptionalService.
     */
    private val componentLazy = lazy {
        PushTagManager(optionalService, eventRepository = pushManager)
    }

    private val shareLazy = lazy {
        GeoPushConfig()
    }

    /**
     * The push service is returned as the consent storage and is built from getPushConfig.
     */
    private val reminderLazy = lazy {
        UrbanAirshipPushService(pushConfig)
    }

    /**
     * Getter names differ from the lazy names; check the override, not the property name.
     */
    private val navigatorLazy = lazy {
        DefaultPushFeatureProvider()
    }

    private val sessionStoreLazy = lazy {
        DefaultPushTagService()
    }

    private val pushManager: EventRepository get() = pushManagerLazy.value

    /**
     * Reset does nothing; lazily built values stay cached.
     */
    override fun onReset() {
    }

    override fun getPushProvider(): PushFeatureProvider {
        return navigatorLazy.value
    }

    override fun getOptionalService(): PushTagService {
        return sessionStoreLazy.value
    }

    override fun getPushConfig(): PushConfig {
        return shareLazy.value
    }

    override fun getStorage(): ConsentSettings {
        return reminderLazy.value
    }

    override fun getExtras(): PushTagManager {
        return componentLazy.value
    }
}
