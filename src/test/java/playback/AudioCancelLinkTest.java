package playback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import start.AppStart;
import start.StartController;

import static org.junit.Assert.assertTrue;

/** A link that cancels the audio (audio_cancel=1) still opens its screen: with nothing playing, there is nothing to stop. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartController.class)
public class AudioCancelLinkTest {

    @Test
    public void anAudioCancelLinkOpensTheSchedule() throws Exception {
        AppStart app = AppStart.launch().tap("/schedule?audio_cancel=1&title=Schedule");
        assertTrue("the schedule's sessions: " + app.screen(), AppStart.waitFor(() -> app.screen().stream()
                .anyMatch(line -> line.contains("#tv_session_title \"Opening keynote: Simple systems\""))));
    }
}
