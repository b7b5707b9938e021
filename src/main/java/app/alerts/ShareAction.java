package app.alerts;

import app.events.Nav;

/**
 * An alert to show in the app, posted on the event bus with the link that carries it.
 */
public class ShareAction {

    private final Nav nav;

    public ShareAction(Nav nav) {
        this.nav = nav;
    }

    public Nav getNav() {
        return nav;
    }
}
