/*
 * Receiving side of the fused-location callback: incoming transactions are decoded here and
 * forwarded to onResult, which subclasses implement.
 */
package fusedlocation;

import android.os.Parcel;
import android.os.RemoteException;

public abstract class FusedLocationCallbackStub extends BinderStub implements FusedLocationCallback {
    public FusedLocationCallbackStub() {
        super("com.google.android.gms.location.internal.IFusedLocationProviderCallback");
    }

    @Override
    protected final boolean dispatchTransaction(int code, Parcel in, Parcel out, int flags) throws RemoteException {
        switch (code) {
            // Code 1 carries one StatusResult, which is read with its CREATOR; any other code is
            // not handled here and returns false.
            case 1:
                onResult(ParcelHelper.readParcelable(in, StatusResult.CREATOR));
                return true;
            default:
                return false;
        }
    }
}
