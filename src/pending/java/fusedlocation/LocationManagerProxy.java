/*
 * Remote implementation of LocationManagerService. Each method stamps a parcel with the service
 * descriptor, writes its arguments in order and sends it under a fixed transaction code through
 * transactAndRead. That call recycles the parcels and rethrows remote exceptions.
 */
package fusedlocation;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import yk.e_2;

public final class LocationManagerProxy extends BaseProxy implements LocationManagerService {
    LocationManagerProxy(IBinder binder) {
        super(binder, "com.google.android.gms.location.internal.IGoogleLocationManagerService");
    }

    @Override
    public final void requestSettingsUpdates(LocationSettingsParcel request) throws RemoteException {
        Parcel p = obtainParcel();
        ParcelHelper.writeParcelable(p, request);
        // Each method uses its own fixed code (75, 59, 12 or 63), and its arguments must be
        // written in the order the service reads them.
        transactAndRead(75, p);
    }

    @Override
    public final void requestLocationUpdates(LocationRequestParcel request) throws RemoteException {
        Parcel p = obtainParcel();
        ParcelHelper.writeParcelable(p, request);
        transactAndRead(59, p);
    }

    @Override
    public final void setMockMode(boolean mockMode) throws RemoteException {
        Parcel p = obtainParcel();
        ParcelHelper.writeBoolean(p, mockMode);
        transactAndRead(12, p);
    }

    @Override
    public final void checkLocationSettings(e_2 request, SettingsCallback callback, String tag) throws RemoteException {
        Parcel p = obtainParcel();
        ParcelHelper.writeParcelable(p, request);
        ParcelHelper.writeInterface(p, callback);
        // The tag is written as a plain string after the callback, so a null tag goes out as a
        // null string.
        p.writeString(tag);
        transactAndRead(63, p);
    }
}
