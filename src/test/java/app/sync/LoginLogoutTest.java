package app.sync;

import android.os.Looper;

import com.selbero.azimov.Controller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import start.AppStart;
import start.StartController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** In the started app, logging in with e-mail and password against the backend stand-in, and logging out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartController.class)
public class LoginLogoutTest {

    private String login(String email, String password) throws InterruptedException {
        String[] result = {null};
        SyncLoginRequest.login(Controller.getAppContext(), email, password, new SyncLoginRequest.LoginCallback() {
            @Override
            public void onResult(boolean isSuccess, int errorCode) {
                result[0] = isSuccess ? "ok" : "refused";
            }

            @Override
            public void onFailure() {
                result[0] = "failure";
            }
        });
        for (int i = 0; i < 300 && result[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result[0];
    }

    @Test
    public void logsInWithEmailAndPasswordAndLogsOut() throws Exception {
        AppStart.launch();
        assertEquals("refused", login("ada@example.org", "wrong"));
        assertFalse(AttendeeApi.getInstance().hasSyncToken());

        assertEquals("ok", login("ada@example.org", "azimov-2026"));
        assertTrue(AttendeeApi.getInstance().hasSyncToken());

        AttendeeApi.getInstance().logout();
        assertFalse(AttendeeApi.getInstance().hasSyncToken());
    }
}
