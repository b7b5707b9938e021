/*
 * Decides what the in-range screen shows from the venues that the beacon component reports as
 * active, and pushes the result to the view. refresh can show loading first. It then resolves the
 * state on the background executor and applies it back on the UI thread. Beacon range events from
 * the bus start an unforced refresh. The last applied mode is kept, so an unforced refresh only
 * redraws when the mode changes.
 */
package app.inrange;

import app.beacon.BeaconComponent;
import app.sync.BackgroundExecutor;
import app.sync.ShareHelper;
import app.util.AppUtil;

import com.pritelor.core.model.ProductCore;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Venue;

import io.Subscribe;

import java.util.List;

import app.bus.EventBus;
import events.BeaconRangeEvent;
import presenter.BasePresenter;

public class InRangePresenter extends BasePresenter<InRangeView> {

    /**
     * Null until a state is first applied, so the first applied state always counts as a change.
     */
    private ScreenState.Mode currentMode = null;

    private void applyState(boolean force, ScreenState state) {

        // Unforced updates with an unchanged mode are dropped. E.g. two beacon events that each
        // leave one venue in range both give Radar, and only the first one redraws.
        if (force || currentMode != state.getMode()) {
            InRangeView iView = getView();

            // With no view attached the mode isn't recorded, so the next update still applies.
            if (iView != null) {
                currentMode = state.getMode();

                iView.showContent(state);
                iView.updateContentVisibility();
            }
        }
    }

    private void resolveState(boolean force) {

        // Runs on the background executor, off the UI thread.
        final List<Venue> venues = ProductCore.getInstance().getComponent(BeaconComponent.class).getPrefs().getActiveVenues();

        ScreenState newState = new ScreenState(ScreenState.Mode.Venues);

        // Exactly one venue in range can switch to Radar mode; zero or several venues keep Venues
        // mode.
        if (venues.size() == 1) {

            Venue venue = venues.get(0);
            final long currentEvent = venue.getCurrentEventSerial();

            // -1 means the venue has no current event
            if (-1 == currentEvent) {
                final String venueUrl = ShareHelper.getShareUrl(venue);
                newState = new ScreenState(ScreenState.Mode.Radar, venueUrl);
            } else {
                final String url = ShareHelper.getShareUrl(new Event(currentEvent));
                newState = new ScreenState(ScreenState.Mode.Radar, url);
            }
        }

        // Copied into a final local because the lambda can only capture effectively final
        // variables.
        final ScreenState finalNewState = newState;

        // The view is touched only on the UI thread, as Android views require.
        AppUtil.runOnUiThread(() -> applyState(force, finalNewState));
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.unregister(this);
        super.onDestroy();
    }

    @Override
    public void attachView(InRangeView mvpView) {
        super.attachView(mvpView);
        EventBus.unregister(this);
    }

    public void refresh(boolean showLoading) {
        final InRangeView iView = getView();

        if (showLoading && iView != null) {
            iView.showLoading();
        }

        // The force flag is showLoading, so a refresh that shows loading also redraws even when
        // the mode is unchanged.
        BackgroundExecutor.getInstance().execute(() -> resolveState(showLoading));
    }

    /**
     * Bus callback; beacon changes refresh without the loading state and without forcing a redraw.
     */
    @Subscribe
    public void onInRangeBeaconActionsChanged(BeaconRangeEvent e) {
        refresh(false);
    }


}
