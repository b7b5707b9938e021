/*
 * Activity-driven contract adding result handling, activity results, back handling and state
 * restore to the no-op lifecycle hooks.
 */
package app.ui.details;

import android.content.Intent;
import android.os.Bundle;

import actions.TabsAction;

public interface ActivityHost extends LifecycleHooks {
    void setResultHandler(TabsAction resultHandler);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    boolean handleBack();

    void restoreState(Bundle state);
}
