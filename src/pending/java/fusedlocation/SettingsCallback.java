/*
 * Binder interface that receives one g_2 settings result through onSettingsResult.
 */
package fusedlocation;

import android.os.IInterface;
import android.os.RemoteException;

import yk.g_2;

public interface SettingsCallback extends IInterface {
    void onSettingsResult(g_2 result) throws RemoteException;
}
