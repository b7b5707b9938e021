package com.selbero.azimov;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.selbero.azimov.model.ModelBootstrap;

import app.bus.EventBus;
import app.config.AppConfig;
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
        ModelBootstrap.init(getApplicationContext(), false);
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
