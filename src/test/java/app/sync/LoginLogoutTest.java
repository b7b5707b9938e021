package app.sync;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.bus.EventBus;
import io.Subscribe;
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

        AttendeeApi.LogoutEvent[] loggedOut = {null};
        EventBus.register(new Object() {
            @Subscribe
            public void onLogout(AttendeeApi.LogoutEvent event) {
                loggedOut[0] = event;
            }
        });
        AttendeeApi.getInstance().logout();
        assertFalse(AttendeeApi.getInstance().hasSyncToken());
        // A logout that asks for no wipe, on an event without required login, keeps the local data.
        assertTrue(AppStart.waitFor(() -> loggedOut[0] != null));
        assertFalse(loggedOut[0].clearLocalData);
    }
}
