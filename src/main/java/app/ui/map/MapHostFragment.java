package app.ui.map;

import android.os.Bundle;

import androidx.core.util.Consumer;

import com.google.android.gms.maps.SupportMapFragment;

import mapview.MapController;

/**
 * Map fragment that notifies a listener once its activity has been created.
 */
public class MapHostFragment extends SupportMapFragment {

    /**
     * Interface used by the listener when the
     * fragment is ready.
     */
    public interface OnReadyListener {

        /**
         * Executed when the fragment is ready.
         */
        void onReady();
    }

    /**
     * Null until a listener is set, and the fragment then only runs its own setup.
     */
    private OnReadyListener listener = null;

    /**
     * Sets the listener invoked when the host fragment is ready.
     *
     * @param listener the ready listener.
     */
    public void setOnReadyListener(OnReadyListener listener) {

        this.listener = listener;
    }

    /**
     * Hands the map's controller to the callback once the map is ready.
     *
     * @param callback the callback.
     */
    public void getMapControllerAsync(Consumer<MapController> callback) {

        getMapAsync(map -> callback.accept(new MapController(map)));
    }

    /**
     * The listener fires on every activity creation, so it can run again after recreation; a
     * listener set after this point is not called for the current one.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        if(this.listener != null) {

            this.listener.onReady();
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {

        super.onViewStateRestored(savedInstanceState);
    }
}
