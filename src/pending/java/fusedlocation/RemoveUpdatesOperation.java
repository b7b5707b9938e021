/*
 * Operation that, when run on a connected LocationServiceClient, asks it to remove updates for one
 * PendingIntent, passing a new ResultCallback bound to this operation to receive the outcome.
 */
package fusedlocation;

import android.app.PendingIntent;
import android.os.RemoteException;

import com.google.android.gms.common.api.a_2;

final class RemoveUpdatesOperation extends LocationOperation {
    private final PendingIntent pendingIntent;

    RemoveUpdatesOperation(FusedLocationApiImpl impl, com.google.android.gms.common.api.d_2 client, PendingIntent pendingIntent) {
        super(client);
        this.pendingIntent = pendingIntent;
    }

    @Override
    protected final void m(a_2.b_2 connectedClient) throws RemoteException {
        // The cast throws ClassCastException if the connected client is of another type.
        LocationServiceClient client = (LocationServiceClient) connectedClient;
        ResultCallback callback = new ResultCallback(this);
        client.removeUpdates(this.pendingIntent, callback);
    }
}
