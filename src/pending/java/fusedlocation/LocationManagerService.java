/*
 * Binder interface of the location manager service. LocationManagerProxy implements it for a
 * remote binder, and LocationClient returns a local object directly when one exists under the same
 * descriptor.
 */
package fusedlocation;

import android.os.IInterface;
import android.os.RemoteException;

import yk.e_2;

public interface LocationManagerService extends IInterface {
    void checkLocationSettings(e_2 request, SettingsCallback callback, String tag) throws RemoteException;

    void requestLocationUpdates(LocationRequestParcel request) throws RemoteException;

    void requestSettingsUpdates(LocationSettingsParcel request) throws RemoteException;

    void setMockMode(boolean mockMode) throws RemoteException;
}
