/*
 * Backs the toggle with analytics settings. The enabled state is the config's enabled flag, and
 * the manager is started or shut down to match. The checked state is the config's anonymous flag,
 * and the manager's listeners are reset after each change. Both getters read the config back, so
 * no state is kept here.
 */
package app.analytics2;

import analytics.AnalyticsManager;

import app.analytics.AnalyticsComponent;

public class ToggleController implements Toggle {
    private final AnalyticsManager analyticsManager;
    private final AnalyticsComponent analyticsComponent;

    public ToggleController(AnalyticsComponent analyticsComponent) {
        this.analyticsComponent = analyticsComponent;
        // The manager is looked up once here, while the config is fetched from the component on
        // every call.
        this.analyticsManager = analyticsComponent.getAnalyticsManager();
    }

    @Override
    public void enable() {
        this.analyticsComponent.getConfig().setEnabled(true);
        this.analyticsManager.start();
    }

    @Override
    public void disable() {
        this.analyticsComponent.getConfig().setEnabled(false);
        this.analyticsManager.shutdown();
    }

    @Override
    public boolean isEnabled() {
        return this.analyticsComponent.getConfig().isEnabled();
    }

    @Override
    public boolean isChecked() {
        return this.analyticsComponent.getConfig().isAnonymous();
    }

    @Override
    public void setChecked(boolean checked) {
        this.analyticsComponent.getConfig().setAnonymous(checked);
        this.analyticsManager.resetListeners();
    }
}
