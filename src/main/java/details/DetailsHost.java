package details;

import android.os.IBinder;

import app.bus.EventBus;
import app.model.types.FragmentMode;
import app.ui.details.ScreenHost;
import events.SectionsUpdatedEvent;

/**
 * The details screen as its sections see it: a ScreenHost that also shows the bottom bar and
 * gives its window token and fragment mode.
 */
public interface DetailsHost extends ScreenHost {
    void showBottomBar();

    IBinder getWindowToken();

    FragmentMode getFragmentMode();

    @Override
    default IBinder getToken() {
        return getWindowToken();
    }

    /** Reloads the sections: the details screen does so on a SectionsUpdatedEvent. */
    @Override
    default void refresh() {
        EventBus.post(new SectionsUpdatedEvent());
    }
}
