/*
 * Binder interface that receives a single StatusResult through onResult.
 */
package fusedlocation;

import android.os.IInterface;
import android.os.RemoteException;

public interface FusedLocationCallback extends IInterface {
    void onResult(StatusResult result) throws RemoteException;
}
