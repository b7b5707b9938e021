/*
 * Operation that, when run against a connected client, passes its request to checkLocationSettings
 * along with itself and a null tag.
 */
package fusedlocation;

import android.os.RemoteException;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.a_2;

import yk.d_2;
import yk.e_2;
import yk.g_2;

final class FlushOperation extends d_2.a_2 {
    private final e_2 request;
    private final String tag;

    FlushOperation(FlushLocationsApiImpl impl, com.google.android.gms.common.api.d_2 client, e_2 request, String tag)
    {
        super(client);
        this.request = request;
        // The tag argument is not used; a null tag is always sent.
        this.tag = null;
    }

    /**
     * The result is built by wrapping the given Status in a g_2.
     */
    @Override
    public final bk.g_2 d(Status status) {
        return new g_2(status);
    }

    @Override
    protected final void m(a_2.b_2 connectedClient) throws RemoteException {
        // The cast expects a LocationServiceClient; any other client type throws
        // ClassCastException here.
        LocationServiceClient client = (LocationServiceClient) connectedClient;
        client.checkLocationSettings(this.request, this, this.tag);
    }
}
