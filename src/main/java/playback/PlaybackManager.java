package playback;

import android.app.Service;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.modules.BaseComponent;

/**
 * Knows the service that plays media, if any, and tells listeners of its playback state. With no
 * service the media controller shows nothing.
 */
public class PlaybackManager implements BaseComponent {

    /** Told of each change of the playing service's state. */
    public interface Listener {
        void onPlaybackStateChanged(int state, boolean playWhenReady);
    }

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    private Class<? extends Service> serviceClass;

    public Class<? extends Service> getServiceClass() {
        return serviceClass;
    }

    public void addListener(Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }
}
