package app.ui.details;

/**
 * Adds nothing to the lifecycle hooks; implementers override only what they need.
 */
public interface LifecycleObserver extends LifecycleHooks {
}
