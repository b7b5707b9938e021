/*
 * Operation that, when run on a connected LocationServiceClient, passes its LocationRequest and
 * PendingIntent to requestUpdates. It also passes a new ResultCallback wrapping this operation, so
 * the Status from any StatusResult delivered to that callback goes to this operation's a method.
 */
package fusedlocation;

import android.app.PendingIntent;
import android.os.RemoteException;

import com.google.android.gms.common.api.a_2;
import com.google.android.gms.location.LocationRequest;

final class RequestUpdatesOperation extends LocationOperation {
    private final LocationRequest request;
    private final PendingIntent pendingIntent;

    RequestUpdatesOperation(FusedLocationApiImpl impl, com.google.android.gms.common.api.d_2 client, LocationRequest request, PendingIntent pendingIntent)
    {
        super(client);
        this.request = request;
        this.pendingIntent = pendingIntent;
    }

    @Override
    protected final void m(a_2.b_2 connectedClient) throws RemoteException {
        LocationServiceClient client = (LocationServiceClient) connectedClient;
        // A new callback is created on each run, each one bound to this operation.
        ResultCallback callback = new ResultCallback(this);
        client.requestUpdates(this.request, this.pendingIntent, callback);
    }
}
