/*
 * Loader that synchronously creates one ActionRegistry track on start and reports loading, then
 * the tracks, then ready to its listener.
 */
package app.media2;

import playback.ActionRegistry;
import playback.Track;

public class StubLoader implements Loader2 {

    private Listener listener;
    private Track[] tracks;
    // 0 = idle, 1 = loading, 2 = ready
    private int state = 0;

    private void updateState(int newState) {
        this.state = newState;
        if (listener != null) {
            listener.onStateChanged(newState);
        }
    }

    @Override
    public void release() {
        this.listener = null;
    }

    @Override
    public int getTrackCount() {
        return 1;
    }

    @Override
    public Track getTrack(int index) {
        return this.tracks == null ? null : this.tracks[0];
    }

    @Override
    public void start() {
        // onTracksLoaded below is called without a null check, so setListener must come before
        // start; state changes are reported only when a listener is set.
        updateState(1);

        this.tracks = new Track[this.getTrackCount()];
        this.tracks[0] = new ActionRegistry();

        this.listener.onTracksLoaded(this.tracks);

        updateState(2);
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public int getState() {
        return state;
    }
}
