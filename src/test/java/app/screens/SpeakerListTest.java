/*
 * Walks the speakers list from the program's start through one speaker's details and the event
 * types link. Each check waits for its text, since screens load after the tap returns.
 */
package app.screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import start.AppStart;
import start.StartController;

import static org.junit.Assert.assertTrue;

/** The speakers' menu item lists the event's speakers; tapping one opens its details; an event types link lists them too. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartController.class)
public class SpeakerListTest {

    @Test
    public void speakersListOpensASpeakersDetails() throws Exception {
        // launch starts the program, and tap follows the route given as a string.
        AppStart app = AppStart.launch().tap("/indexes?category=1&title=Speakers");
        assertTrue("the list shows the speaker", shows(app, "Grace Okafor"));

        app.tap("Grace Okafor");
        assertTrue("the details show the speaker's description",
                shows(app, "Grace builds large-scale event platforms and talks about keeping them simple."));

        app.tap("/event_types?category=1&title=Speakers");
        assertTrue("the event types link lists the speakers too", shows(app, "Tomas Lindqvist"));
    }

    /**
     * Waits until some screen line contains the text in double quotes, so it matches a whole
     * quoted label rather than part of a longer one. It returns the result of waitFor;
     * AttendeeListTest reuses it.
     */
    static boolean shows(AppStart app, String text) throws InterruptedException {
        return AppStart.waitFor(() -> app.screen().stream().anyMatch(line -> line.contains("\"" + text + "\"")));
    }
}
