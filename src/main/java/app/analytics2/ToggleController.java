package app.analytics2;

import analytics.AnalyticsManager;

import app.analytics.AnalyticsComponent;

public class ToggleController implements Toggle {
    private final AnalyticsManager controller;
    private final AnalyticsComponent settings;

    /**
     * The manager is read once here, while the settings are looked up again on every call.
     */
    public ToggleController(AnalyticsComponent analyticsComponent) {
        this.settings = analyticsComponent;
        this.controller = analyticsComponent.getAnalyticsManager();
    }

    @Override
    public void enable() {
        // The setting is stored before the manager starts, so it holds the requested value even if
        // start throws.
        this.settings.getConfig().setEnabled(true);
        this.controller.start();
    }

    @Override
    public void disable() {
        // The setting is stored before shutdown, so it reads false even if shutdown throws.
        this.settings.getConfig().setEnabled(false);
        this.controller.shutdown();
    }

    @Override
    public boolean isEnabled() {
        return this.settings.getConfig().isEnabled();
    }

    @Override
    public boolean isChecked() {
        return this.settings.getConfig().isAnonymous();
    }

    @Override
    public void setChecked(boolean checked) {
        this.settings.getConfig().setAnonymous(checked);
        // Listeners are reset on every call, even when the checked value has not changed.
        this.controller.resetListeners();
    }
}
