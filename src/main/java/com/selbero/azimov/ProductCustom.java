package com.selbero.azimov;

import android.content.Context;

import com.pritelor.core.model.ProductCore;

import action2.ActionComponent;
import action2.ActionRegistryHolder;
import app.interests.InterestsModule;
import app.lanbemex.LanbeMexPlugin;
import app.schedule.ScheduleFeature;
import registration.ProxyRegistrationRepository;
import registration.feature.RegistrationModule;
import reminders.feature.RemindersModule;

/**
 * The app's product, which CoreModel.init finds by name (package + ".ProductCustom") and builds with
 * its Context constructor: the core and push modules, then the app's own. It should extend
 * com.pritelor.proxy.ProxyServiceFactory (which adds the proxy, feature and contact-me modules,
 * SessionLoaderModule among them) once that compiles.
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
        registerModule(new RegistrationModule(context, this, ProxyRegistrationRepository::new));
        // No module of the first commit registers the action component that these modules use.
        registerComponent(ActionRegistryHolder.class, new ActionComponent());
    }
}
