package app.ui.details;

/**
 * Follows the host activity's lifecycle to restore the app's state (its data) when it starts.
 */
public interface StateRestorer extends LifecycleHooks {
}
