package playback;

import android.app.Service;

/** Told by the playing service when playback fails or the service stops. */
public interface MediaCallback {

    void onError(Exception e);

    void onServiceStopped(Class<? extends Service> service);
}
