package app.ui.map;

import android.os.Bundle;

import com.google.android.gms.maps.c_2;

/**
 * Map fragment that notifies a listener once its activity has been created.
 */
public class MapHostFragment extends c_2 {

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
