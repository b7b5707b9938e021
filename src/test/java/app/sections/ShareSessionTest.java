package app.sections;

import android.content.Intent;
import android.net.Uri;

import com.selbero.azimov.Controller;
import com.selbero.azimov.DualPanelActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.api.ApiEndpoint;
import start.AppStart;
import start.StartController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A session's screen shows its share section (as its details_display row names it); tapping
 * "Share by e-mail" starts the share chooser with an e-mail whose text carries the session's link.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartController.class)
public class ShareSessionTest {

    @Test
    public void sharingASessionByEmailStartsTheChooserWithItsLink() throws Exception {
        AppStart app = AppStart.launch();
        app.show(new Intent(Controller.getAppContext(), DualPanelActivity.class).putExtra("navigation", Uri.parse("/event/1001")));
        app.tap("Share by e-mail");
        assertEquals(app.others.toString(), 1, app.others.size());
        Intent chooser = app.others.get(0);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("Opening keynote: Simple systems", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT),
                email.getStringExtra(Intent.EXTRA_TEXT).endsWith(ApiEndpoint.getBaseUrl() + "/share?event=AZ26&session_id=1001"));
    }
}
