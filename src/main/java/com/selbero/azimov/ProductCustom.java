package com.selbero.azimov;

import android.content.Context;

import com.pritelor.proxy.ProxyServiceFactory;

import action2.ActionComponent;
import action2.ActionRegistryHolder;
import app.map.provider.ProductProvider;
import app.sync.AttendeeApi;
import app.sync.LoginFlow;
import app.oauth.IdTokenResponseHandler;
import app.okta.OktaAttendeeApi;
import app.proxy.auth.ProxyAuthSourceHelper;
import auth.oauth.OAuthConfigImpl;
import contactme.api.ProviderComponent;
import integration.linkedin.LinkedInFeature;
import app.interests.InterestsModule;
import app.lanbemex.LanbeMexPlugin;
import app.recommendations.RecommendationsFeature;
import app.schedule.ScheduleFeature;
import registration.ProxyRegistrationRepository;
import registration.feature.RegistrationModule;
import reminders.feature.RemindersModule;
import survey.SurveyFeature;
import tos.TermsOfServiceRoute;
import app.analytics.AnalyticsComponent;

/**
 * The app's product, which CoreModel.init finds by name (package + ".ProductCustom") and builds with
 * its Context constructor: the core and push modules, the proxy, feature and contact-me modules
 * (ProxyServiceFactory's), then the app's own.
 */
public class ProductCustom extends ProxyServiceFactory {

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
        // No module of the first commit registers the action component that these modules use.
        registerComponent(ActionRegistryHolder.class, new ActionComponent());
        // Nor the provider component, which the login dialog (LoginV2DialogFragment) builds its view model on.
        registerComponent(ProviderComponent.class, new ProductProvider(this));
    }

    // Nor the terms of service route (/terms_of_service), which UAAutopilot looks up at take-off.
    @Override
    protected void registerFeatures() {
        super.registerFeatures();
        registerFeature(TermsOfServiceRoute.class, new TermsOfServiceRoute(getComponent(AnalyticsComponent.class)));
    }

    /**
     * The attendee API is the login flow, so the login dialog's view model (through
     * ProductProvider.findNavigator) and the callers of AttendeeApi reach the same object; with the
     * event's auth source "custom" (the `auth.custom` of the url placeholders), the OAuth sign-in
     * that keeps the provider's id token, on the event's AUTH_oauth_* settings; with "okta", the
     * Okta sign-in on the same settings; with "proxy", the factory's choice, the proxy's sign-in.
     */
    @Override
    public AttendeeApi createDataProvider() {
        String authSource = new ProxyAuthSourceHelper().getAuthSource();
        if ("custom".equals(authSource)) {
            return new IdTokenResponseHandler(new OAuthConfigImpl(), context);
        }
        if ("okta".equals(authSource)) {
            return new OktaAttendeeApi(new OAuthConfigImpl(), context);
        }
        if (getAuthSourceHelper().isProxySource()) {
            return super.createDataProvider();
        }
        return new LoginFlow();
    }
}
