package app.modules;

/**
 * A component the core registers by class (CoreModel.registerComponent) and hands out through
 * getComponent. The core calls init on each one when it starts all modules.
 */
public interface BaseComponent {

    default void init() {
    }

    default void onDestroy() {
    }
}
