/*
 * ServiceHolder backed by a LocationClient: disconnect calls the client's q method, and getService
 * casts what the client's B method returns to LocationManagerService.
 */
package fusedlocation;

import android.os.DeadObjectException;
import android.os.IInterface;

final class ServiceHolderImpl implements ServiceHolder {
    private final LocationClient client;

    ServiceHolderImpl(LocationClient client) {
        this.client = client;
    }

    @Override
    public final void disconnect() {
        this.client.q();
    }

    @Override
    public final IInterface getService() throws DeadObjectException {
        // Throws ClassCastException if B returns an interface of another type.
        return (LocationManagerService) this.client.B();
    }
}
