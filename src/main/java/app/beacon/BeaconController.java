package app.beacon;

import androidx.activity.ComponentActivity;

/**
 * Manages beacon scanning and the permissions it needs.
 */
public interface BeaconController {

    /**
     * Reports whether the requested permissions were granted.
     */
    interface PermissionCallback {
        void onResult(boolean granted);
    }

    /**
     * Starts the beacon scanner
     */
    void startScan();

    void stopScan();

    boolean isActive();

    /**
     * When requireBackground is true, background access is part of the request.
     */
    void requestPermissions(ComponentActivity activity, boolean requireBackground, PermissionCallback callback);

    boolean hasPermissions();

    boolean isBluetoothEnabled();

}
