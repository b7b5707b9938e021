package com.selbero.azimov;

import android.content.Context;

import com.pritelor.core.model.ProductCore;

import action2.ActionComponent;
import action2.ActionRegistryHolder;
import app.contactme3.ProxyContactMeService;
import app.map.provider.ProductProvider;
import app.sync.AttendeeApi;
import app.sync.LoginFlow;
import contactme.api.ProviderComponent;
import integration.linkedin.LinkedInFeature;
import app.interests.InterestsModule;
import app.favorites.FavoriteSyncManager;
import app.lanbemex.LanbeMexPlugin;
import app.proxy.recommendations.ProxyModule;
import app.recommend.RecommendationsComponent;
import app.recommendations.RecommendationsFeature;
import app.schedule.ScheduleFeature;
import app.sync.FavoriteSyncApi;
import config.FavoritesConfig;
import registration.ProxyRegistrationRepository;
import registration.feature.RegistrationModule;
import reminders.feature.RemindersModule;
import sessionmodule.SessionLoaderModule;
import survey.SurveyFeature;

/**
 * The app's product, which CoreModel.init finds by name (package + ".ProductCustom") and builds with
 * its Context constructor: the core and push modules, then the app's own. It should extend
 * com.pritelor.proxy.ProxyServiceFactory (which adds the proxy, feature and contact-me modules)
 * once that compiles; its contact-me module, SessionLoaderModule, is registered here meanwhile.
 */
public class ProductCustom extends ProductCore {

    protected ProductCustom(Context context) {
        super(context);
    }

    @Override
    protected void addDefaultModules() {
        super.addDefaultModules();
        registerModule(new ScheduleFeature(context, this));
        registerModule(new InterestsModule(context, this));
        registerModule(new LanbeMexPlugin(context, this));
        registerModule(new RemindersModule(context, this));
        registerModule(new LinkedInFeature(context, this));
        registerModule(new RecommendationsFeature(context, this));
        registerModule(new SurveyFeature(context, this));
        registerModule(new RegistrationModule(context, this, ProxyRegistrationRepository::new));
        registerModule(new SessionLoaderModule(context, this, ProxyContactMeService::new));
        // No module of the first commit registers the action component that these modules use.
        registerComponent(ActionRegistryHolder.class, new ActionComponent());
        // Nor the provider component, which the login dialog (LoginV2DialogFragment) builds its view model on.
        registerComponent(ProviderComponent.class, new ProductProvider(this));
    }

    /**
     * The attendee API is the login flow, so the login dialog's view model (through
     * ProductProvider.findNavigator) and the callers of AttendeeApi reach the same object.
     */
    @Override
    public AttendeeApi createDataProvider() {
        return new LoginFlow();
    }

    // The two below are ProxyServiceFactory's, until this product extends it: the proxy's
    // recommendations source (ProxyModule, its RecommendationsProxyModule) over the recommendations
    // module's initializer, and the proxy's favourites sync when its favourite sync is on.
    @Override
    protected void registerModuleComponents() {
        super.registerModuleComponents();
        registerComponentInitializer(RecommendationsComponent.class, new ProxyModule());
    }

    @Override
    public FavoriteSyncApi getFavoriteSyncApi() {
        return new FavoritesConfig().isFavoriteSyncEnabled() ? new FavoriteSyncManager() : super.getFavoriteSyncApi();
    }
}
