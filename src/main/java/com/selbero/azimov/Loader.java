package com.selbero.azimov;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.ProductCore;
import com.selbero.azimov.model.ModelBootstrap;

import app.bus.EventBus;
import app.config.AppConfig;
import schedulers.MainSchedulers;
import app.extensions.FlowExtensionsKt;
import app.schedule2.ScheduleDatabaseStartupUseCase;
import app.wiring.AppComponent;
import io.Subscribe;
import messages.DataReadyEvent;

/**
 * The screen the app starts on until it is initialised: it loads the event's model, then hands on
 * to the main screen with the path it was asked to open (the "navigation" extra).
 */
public class Loader extends Activity {

    /** Whether the model is loaded; cleared to make the next start load it again. */
    public static boolean appInitialized = false;

    /** The activity that initialises the app: the configured loader class. */
    public static Class<?> getMainActivityClass() {
        return AppConfig.getLoaderClass();
    }

    public static Class<?> getLoaderClass() {
        return AppConfig.getLoaderClass();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.register(this);
        // The event's schedule database is opened (copied or downloaded if missing) before the model loads.
        AppInfoProvider info = ProductCore.getInstance().getComponent(AppInfoProvider.class);
        FlowExtensionsKt.asOptionalObservable(ProductCore.getInstance().getComponent(AppComponent.class).createDatabaseStore()
                .openDatabase(new ScheduleDatabaseStartupUseCase.StartupRequest(info.getDefaultDbName())))
                .subscribeOn(MainSchedulers.io())
                .ignoreElements()
                .onErrorComplete()
                .subscribe(() -> ModelBootstrap.init(getApplicationContext(), false));
    }

    @Subscribe
    public void onDataReady(DataReadyEvent event) {
        appInitialized = true;
        Intent intent = new Intent(this, DualPanelActivity.class);
        Uri navigation = getIntent().getParcelableExtra("navigation");
        if (navigation != null) {
            intent.putExtra("navigation", navigation);
        }
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        EventBus.unregister(this);
        super.onDestroy();
    }
}
