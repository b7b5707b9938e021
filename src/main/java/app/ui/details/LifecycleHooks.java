package app.ui.details;

import android.os.Bundle;

/**
 * Lifecycle callback
 */
public interface LifecycleHooks {

    /**
     * Event type
     */
    enum LifecycleEvent {
        create,
        restore,
        save,
        stop,
        start,
        restart,
        back,
        resume,
        pause,
        destroy
    }

    /**
     * Create event
     *
     * @param savedInstanceState bundle state
     */
    default void onCreate(Bundle savedInstanceState) {

    }

    /**
     * Restore state
     *
     * @param savedInstanceState bundle state
     */
    default void onRestore(Bundle savedInstanceState) {

    }

    /**
     * Save state
     *
     * @param outState bundle state
     */
    default void onSave(Bundle outState) {

    }

    /**
     * Stop the host
     */
    default void onStop() {

    }

    /**
     * Start the host
     */
    default void onStart() {
    }

    /**
     * Restart the host
     */
    default void onRestart() {

    }

    /**
     * Back key pressed
     */
    default void onBack() {
    }

    /**
     * Pause the host
     */
    default void onPause() {
    }

    /**
     * Resume the host
     */
    default void onResume() {
    }

    /**
     * Destroy the host
     */
    default void onDestroy() {
    }

    /**
     * Back is pressed
     */
    default boolean onBackPressed() {
        // Returning false by default leaves back handling to the host.
        return false;
    }
}
