/*
 * Watches connectivity and forwards network available and lost events to one listener as true and
 * false. setListener stores the listener and then registers the callback, so registration runs on
 * each setListener call. On API 24 and up it follows the default network; older versions request
 * any network with internet capability.
 */
package app.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;

import com.urbanairship.UAirship;

import app.network.NetworkStatus;

public class NetworkMonitor {

    /**
     * While null, connectivity events reach no one and are dropped.
     */
    private NetworkStatus.Listener listener;

    /**
     * One callback instance is created per monitor and reused for every registration.
     */
    private final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            if (listener != null) {
                listener.onConnectionChanged(true);
            }
        }

        @Override
        public void onLost(Network network) {
            if (listener != null) {
                listener.onConnectionChanged(false);
            }
        }
    };

    public void registerCallback() {
        ConnectivityManager connectivityManager = (ConnectivityManager) UAirship.k()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            // Build.VERSION_CODES.N is API 24, the first level offering
            // registerDefaultNetworkCallback.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                connectivityManager.registerDefaultNetworkCallback(networkCallback);
            } else {
                // With a request, callbacks fire for each matching network, not only the default
                // one.
                NetworkRequest networkRequest = new NetworkRequest.Builder()
                        .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                        .build();

                connectivityManager.registerNetworkCallback(networkRequest, networkCallback);
            }
        } catch (SecurityException e) {
            com.urbanairship.e_2.n(e, "NetworkMonitor failed to register network callback!");
        }
    }

    public void setListener(NetworkStatus.Listener listener) {
        this.listener = listener;
        registerCallback();
    }
}
