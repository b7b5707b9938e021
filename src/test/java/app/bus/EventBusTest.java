/*
 * Registers plain objects with EventBus and posts values to check how @Subscribe methods are
 * matched to events. The first test covers dispatch by parameter type through an inherited method
 * and a supertype parameter, a single delivery despite two registrations, and silence after
 * unregister. The second test shows that a subscriber's exception leaves post.
 */
package app.bus;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import io.Subscribe;

/** The bus's rules that screens rest on when they refresh on login, logout and data events. */
public class EventBusTest {

    static class Screen {
        final List<Object> got = new ArrayList<>();

        @Subscribe
        protected void onAny(CharSequence text) {
            got.add(text);
        }
    }

    static class DetailScreen extends Screen {
        @Subscribe
        void onNumber(Integer number) {
            got.add(number);
        }
    }

    @Test
    public void deliversByParameterTypeOnceAndStopsAfterUnregister() {
        DetailScreen screen = new DetailScreen();
        // Registered twice, as FragmentSection does from onCreate and onStart.
        EventBus.register(screen);
        EventBus.register(screen);

        // The String reaches the inherited onAny through its CharSequence parameter; the Double
        // posted below matches neither method and is dropped.
        EventBus.post("login");
        EventBus.post(7);
        EventBus.post(2.5);
        EventBus.unregister(screen);
        EventBus.post("logout");

        List<Object> expected = new ArrayList<>();
        expected.add("login");
        expected.add(7);
        assertEquals(expected, screen.got);
    }

    @Test(expected = IllegalStateException.class)
    public void aSubscribersFailureReachesThePoster() {
        Object failing = new Object() {
            @Subscribe
            public void onEvent(String event) {
                throw new IllegalStateException(event);
            }
        };
        EventBus.register(failing);
        try {
            EventBus.post("boom");
        } finally {
            EventBus.unregister(failing);
        }
    }
}
