/*
 * Extends ProductCore so that each factory hook returns a proxy implementation when its
 * FavoritesConfig flag is on, and falls back to the superclass otherwise. The data provider hook
 * checks the auth source helper instead. Flags are read again on every call, so each result
 * follows the config at that moment. addDefaultModules adds the proxy, feature and session loader
 * modules after the base ones. The protected constructor means instances come only from
 * subclasses.
 */
package com.pritelor.proxy

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.ProductCore
import com.pritelor.core.user.UserManager
import com.selbero.azimov.model.Event
import com.selbero.azimov.model.Meeting
import config.FavoritesConfig
import app.contactme3.ProxyContactMeService
import app.ui.details.MapDataHost
import app.ui.details.RowDecorator
import app.extensions.getAppComponent as getAppComponent2
import app.favorites.FavoriteSyncManager
import features.FeatureModule
import app.meetings.ProxyMeetingsPTFactory
import app.multievent.MultiEventComponent
import proxy.MeetingViewBuilder
import proxy.ProxyMeetingProvider
import app.proxy.auth.ProxyAttendeeAuth
import app.proxy.auth.ProxyAuthSourceHelper
import proxybridge.ProxyBridge
import proxybridge.ProxyBridgeClient
import proxybridge.ProxyBridgeHelper
import app.proxy.ProxyHeaderInterceptor
import app.proxy.recommendations.ProxyModule as RecommendationsProxyModule
import app.recommend.RecommendationsComponent
import app.registration.FavoriteFactory
import app.registration.ProxyRegistrationApi
import app.registration.RegistrationPresenter
import app.details.RendererFactory
import sessionmodule.SessionLoaderModule
import app.sync.AttendeeApi
import app.sync.FavoriteSyncApi
import app.sync.RegistrationRequest
import app.sync.ViewStyle

open class ProxyServiceFactory protected constructor(context: Context) : ProductCore(context) {

    /**
     * Lazy, so no bridge is built until helper is first read.
     */
    private val proxyBridge by lazy { ProxyBridge() }

    /**
     * The client and the helper share one bridge instance.
     */
    open val helper by lazy { ProxyBridgeHelper(ProxyBridgeClient(proxyBridge), proxyBridge) }

    /**
     * Open, so a subclass can supply the config that drives every flag check below.
     */
    open val featureFlags: FavoritesConfig = FavoritesConfig()

    open val authSourceHelper: ProxyAuthSourceHelper = ProxyAuthSourceHelper()

    override fun createLoader(): MapDataHost? {
        // Meetings takes priority over meetings PT, so when both flags are on,
        // ProxyMeetingProvider is returned.
        return when {
            featureFlags.isProxyMeetingsEnabled() -> {
                ProxyMeetingProvider()
            }
            featureFlags.isProxyMeetingsPTEnabled() -> {
                ProxyMeetingsPTFactory()
            }
            else -> super.createLoader()
        }
    }

    override fun createItemMapper(): RendererFactory {
        return when (featureFlags.isProxyRegistrationEnabled()) {
            true -> {
                FavoriteFactory()
            }
            false -> super.createItemMapper()
        }
    }

    override fun getFavoriteSyncApi(): FavoriteSyncApi {
        // Favorite sync wins over registration; with only registration on, RegistrationPresenter
        // serves as the sync API.
        return when {
            featureFlags.isFavoriteSyncEnabled() -> {
                FavoriteSyncManager()
            }
            featureFlags.isProxyRegistrationEnabled() -> {
                RegistrationPresenter()
            }
            else -> {
                super.getFavoriteSyncApi()
            }
        }
    }

    override fun createSyncHelper(): RegistrationRequest? {
        return when (featureFlags.isProxyRegistrationEnabled()) {
            true -> {
                // A new interceptor is built on each call, pulling the app info, user and
                // multi-event components from the app's component registry.
                ProxyRegistrationApi(
                    featureFlags,
                    ProxyHeaderInterceptor(
                        getAppComponent2(this, AppInfoProvider::class),
                        getAppComponent2(this, UserManager::class),
                        getAppComponent2(this, MultiEventComponent::class)
                    )
                )
            }
            false -> super.createSyncHelper()
        }
    }

    override fun createInitializer(context: Context?, session: Event?): ViewStyle? {
        return when (featureFlags.isProxyRegistrationEnabled()) {
            true -> {
                // The first read of helper here can trigger creation of the lazy bridge.
                helper.getViewStyle(session)
            }
            false -> super.createInitializer(context, session)
        }
    }

    override fun registerModuleComponents() {
        super.registerModuleComponents()
        // Runs after the base registrations and sets the aliased recommendations ProxyModule as
        // the initializer for RecommendationsComponent.
        registerComponentInitializer(RecommendationsComponent::class.java, RecommendationsProxyModule())
    }

    override fun addDefaultModules() {
        super.addDefaultModules()

        // Each module gets this factory as its ProductCore; the session loader also gets a lambda
        // that builds a ProxyContactMeService when it is called.
        registerModule(ProxyModule(context, this))
        registerModule(FeatureModule(context, this))
        registerModule(SessionLoaderModule(context, this) { ProxyContactMeService() })
    }

    override fun createDataProvider(): AttendeeApi {
        // This choice depends on the auth source helper, not on a config flag.
        return when (authSourceHelper.isProxySource()) {
            true -> {
                ProxyAttendeeAuth()
            }
            false -> super.createDataProvider()
        }
    }

    override fun createDetailView(meeting: Meeting, activity: FragmentActivity): RowDecorator {
        return when (featureFlags.isProxyMeetingDetailEnabled()) {
            true -> {
                MeetingViewBuilder(meeting, activity)
            }
            false -> super.createDetailView(meeting, activity)
        }
    }
}
