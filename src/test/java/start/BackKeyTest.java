/*
 * Drives the launched app with AppStart's taps and reads the current activity and the screen dump
 * after each one to check back navigation through the task. Each tap settles before the next one,
 * so `current()` is always the top of the task when it is read.
 */
package start;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The back key finishes a screen that the app opened over another, and that one comes back; on
 * the first screen, the task's root, the app asks before it closes, and "no" keeps it open.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartController.class)
public class BackKeyTest {

    @Test
    public void backReturnsToTheScreenBelowAndAsksOnTheFirst() throws Exception {
        AppStart app = AppStart.launch();
        Activity first = app.current();
        // The drawer's item and the speaker's row are found by their shown text; the last tap
        // opens the speaker's own screen above the list.
        app.tap("Drawer open").tap("Speakers").tap("Grace Okafor");
        Activity details = app.current();
        // The speaker's title can arrive after the screen opens, so `waitFor` keeps running the
        // looper until the title matches.
        assertTrue("Grace Okafor's screen: " + app.screen(), AppStart.waitFor(() -> "Grace Okafor".contentEquals(app.current().getTitle())));

        app.tap("back");
        assertTrue("her screen is gone", details.isDestroyed());
        assertEquals("Speakers' list again: " + app.screen(), "Speakers", String.valueOf(app.current().getTitle()));
        // `collect` writes a view's id after '#' and its text in quotes, so a row of the list ends
        // with this suffix.
        assertTrue("its rows: " + app.screen(), app.screen().stream().anyMatch(line -> line.endsWith("#title \"Grace Okafor\"")));

        // The second back lands on the task's root, where the app shows a dialog instead of
        // finishing.
        app.tap("back").tap("back");
        assertSame("the first screen", first, app.current());
        // Dialog windows appear in the dump after their own "== dialog" header line.
        assertTrue("the confirmation: " + app.screen(), app.screen().contains("== dialog") && app.screen().stream().anyMatch(line -> line.endsWith("\"Close app message\"")));

        // The dialog is searched before the screen, so its button is the view this text reaches.
        app.tap("Close app negative");
        assertSame("still the first screen", first, app.current());
        assertFalse("not closing", first.isFinishing());
        assertFalse("no dialog: " + app.screen(), app.screen().contains("== dialog"));
        assertEquals("Today", String.valueOf(first.getTitle()));
    }
}
