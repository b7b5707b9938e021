package app.media;

import android.content.Intent;
import android.net.Uri;
import android.widget.VideoView;

import com.selbero.azimov.Controller;
import com.selbero.azimov.DualPanelActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.api.ApiEndpoint;
import app.res2.ResourceIds;
import start.AppStart;
import start.StartController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A session's video link (its web action, a data extension linking the stand-in's video) opens the
 * in-app browser, which plays the video in its video view instead of loading it as a page; a video
 * link that names no video opens the video screen with nothing to play.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartController.class)
public class KeynoteVideoTest {

    @Test
    public void theSessionsVideoLinkPlaysTheVideo() throws Exception {
        AppStart app = AppStart.launch();
        app.show(new Intent(Controller.getAppContext(), DualPanelActivity.class).putExtra("navigation", Uri.parse("/event/1001")));
        app.tap("Keynote video");
        assertTrue("the video view is shown: " + app.screen(), AppStart.waitFor(() -> {
            VideoView shown = app.current().findViewById(ResourceIds.videoView);
            return shown != null && shown.isShown();
        }));
        VideoView video = app.current().findViewById(ResourceIds.videoView);
        assertEquals(ApiEndpoint.getBaseUrl() + "/files/videos/keynote.mp4", shadowOf(video).getVideoURIString());

        app.tap("/video?title=Highlights");
        assertTrue(app.screen().toString(), app.screen().get(0).endsWith("\"Highlights\""));
    }
}
