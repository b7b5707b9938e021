package app.ui.details;

/**
 * Combines title and index callbacks with the default lifecycle hooks.
 */
public interface TitledLifecycle extends TitleListener, LifecycleHooks {
}
