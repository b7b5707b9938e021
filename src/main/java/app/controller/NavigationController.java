package app.controller;

import android.app.Activity;

import app.ui.details.LifecycleHooks;

/**
 * One of the main screen's lifecycle components (DualPanelActivity). The code asks nothing of it
 * beyond the lifecycle hooks, whose defaults it keeps.
 */
public class NavigationController implements LifecycleHooks {

    private final Activity activity;

    public NavigationController(Activity activity) {
        this.activity = activity;
    }
}
