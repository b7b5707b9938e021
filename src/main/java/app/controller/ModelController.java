package app.controller;

import android.app.Activity;

import app.ui.details.LifecycleObserver;

/**
 * The main screen's model binder (DualPanelActivity's viewBinder), one of its lifecycle
 * components. The code asks nothing of it beyond the lifecycle hooks, whose defaults it keeps.
 */
public class ModelController implements LifecycleObserver {

    private final Activity activity;

    public ModelController(Activity activity) {
        this.activity = activity;
    }
}
