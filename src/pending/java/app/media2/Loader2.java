/*
 * Contract for loaders that build playback tracks on start and report the tracks and state changes
 * to one listener.
 */
package app.media2;

import playback.Track;

public interface Loader2 {

    int getTrackCount();

    Track getTrack(int index);

    void setListener(Loader2.Listener listener);

    void start();

    void release();

    int getState();

    interface Listener {

        void onTracksLoaded(Track[] tracks);

        void onStateChanged(int state);
    }
}
