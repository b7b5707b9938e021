/*
 * Calls ActivityHelper's onStart and onStop by hand on a Robolectric activity, posts
 * ShowDialogEvents on EventBus between them, and checks by tag whether each dialog was added to
 * the activity's fragment manager.
 */
package app.controller;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.bus.EventBus;
import events.ShowDialogEvent;

/** A dialog posted for the screen in front is shown there, and only while that screen is started. */
@org.robolectric.annotation.Config(application = android.app.Application.class)
@RunWith(RobolectricTestRunner.class)
public class ActivityHelperTest {

    @Test
    public void showsPostedDialogsWhileStarted() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ActivityHelper helper = new ActivityHelper(activity);
        helper.onStart();

        EventBus.post(new ShowDialogEvent(new DialogFragment(), "alert"));
        // Idling the main looper runs the work queued on it, so a dialog the helper commits there
        // is in place before the lookup; the second idle keeps the null check from passing only
        // because the work has not run yet.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("alert"));

        helper.onStop();
        EventBus.post(new ShowDialogEvent(new DialogFragment(), "later"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("later"));
    }
}
