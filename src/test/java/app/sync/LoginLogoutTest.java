package app.sync;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import start.AppStart;
import start.StartController;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** In the started app, logging in with e-mail and password against the backend stand-in, and logging out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartController.class)
public class LoginLogoutTest {

    @Test
    public void logsInWithEmailAndPasswordAndLogsOut() throws Exception {
        AppStart.launch();
        assertFalse(AppStart.signIn("ada@example.org", "wrong"));
        assertFalse(AttendeeApi.getInstance().hasSyncToken());

        assertTrue(AppStart.signIn("ada@example.org", "azimov-2026"));
        assertTrue(AttendeeApi.getInstance().hasSyncToken());

        AttendeeApi.getInstance().logout();
        assertFalse(AttendeeApi.getInstance().hasSyncToken());
    }
}
