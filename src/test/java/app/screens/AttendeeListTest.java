package app.screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import androidx.fragment.app.FragmentActivity;

import app.screens2.PrivacySettingsFragment;
import app.sync.AttendeeApi;
import start.AppStart;
import start.StartController;

import static org.junit.Assert.assertTrue;

/** Signed in, the attendees' menu item lists the event's attendees; tapping one opens the profile; hiding the profile opts the user out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartController.class)
public class AttendeeListTest {

    @Test
    public void attendeeListOpensAProfile() throws Exception {
        AppStart app = AppStart.launch();
        assertTrue(AppStart.signIn("ada@example.org", "azimov-2026"));
        // As the log-in screen does once signed in: the attendee's sync brings the attendee database.
        boolean[] synced = {false};
        AttendeeApi.getInstance().ensureLoggedIn((FragmentActivity) app.current(), new AttendeeApi.SyncCallback() {
            @Override
            public void onSuccess(boolean refreshAfter) {
                synced[0] = true;
            }

            @Override
            public void onFailure() {
            }

            @Override
            public void onNoResult() {
            }
        }, false);
        assertTrue(AppStart.waitFor(() -> synced[0]));

        app.tap("/attendees?title=Attendees");
        assertTrue("the list shows the attendees' categories", SpeakerListTest.shows(app, "Student"));
        app.tap("Professional");
        assertTrue("the category lists its attendee", SpeakerListTest.shows(app, "Ben Moreau"));

        app.tap("Ben Moreau");
        assertTrue("the profile's header shows the attendee",
                AppStart.waitFor(() -> app.screen().stream().anyMatch(line -> line.contains("#header_subtitle \"Designer, Northwind Labs\""))));

        // Hidden from the list through the privacy setting, once the server accepts it the user is opted out.
        Boolean[] optedOut = {null};
        PrivacySettingsFragment.setAttendeeListOptIn(false, () -> optedOut[0] = AttendeeApi.getInstance().isAttendeeListOptedOut());
        assertTrue(AppStart.waitFor(() -> optedOut[0] != null));
        assertTrue("the user is opted out of the attendee list", optedOut[0]);
    }
}
