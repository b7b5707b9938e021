/*
 * Receiving side of the settings callback, registered under its own descriptor, separate from the
 * fused-location callback.
 */
package fusedlocation;

import android.os.Parcel;
import android.os.RemoteException;

import yk.g_2;

public abstract class SettingsCallbackStub extends BinderStub implements SettingsCallback {
    public SettingsCallbackStub() {
        super("com.google.android.gms.location.internal.ISettingsCallbacks");
    }

    @Override
    protected final boolean dispatchTransaction(int code, Parcel in, Parcel out, int flags) throws RemoteException {
        switch (code) {
            // Code 1 carries one g_2, read with its CREATOR and passed to onSettingsResult; other
            // codes return false.
            case 1:
                onSettingsResult(ParcelHelper.readParcelable(in, g_2.CREATOR));
                return true;
            default:
                return false;
        }
    }
}
