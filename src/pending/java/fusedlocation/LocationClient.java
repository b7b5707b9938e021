/*
 * Client for the location manager service. It supplies its superclass with the service descriptor,
 * an action string and a Bundle that carries the package name. It also turns the connected binder
 * into a LocationManagerService. The serviceHolder field wraps this client, so code such as
 * LocationClientManager can fetch that service through it.
 */
package fusedlocation;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.api.d_2.a_2;
import com.google.android.gms.common.api.d_2.b_2;
import com.google.android.gms.common.internal.c_2;
import com.google.android.gms.common.internal.e_2;

public class LocationClient extends e_2 {
    /**
     * Built during field initialisation with this, before the constructor body runs; the holder
     * only stores the reference and calls back into this client later.
     */
    protected final ServiceHolder<LocationManagerService> serviceHolder = new ServiceHolderImpl(this);
    private final String packageName;

    public LocationClient(Context context, Looper looper, a_2 connectionCallbacks, b_2 connectionFailedListener,
                          String packageName, c_2 clientSettings) {
        super(context, looper, 23, clientSettings, connectionCallbacks, connectionFailedListener);
        this.packageName = packageName;
    }

    @Override
    protected String C() {
        // This is the same descriptor that r passes to queryLocalInterface and that
        // LocationManagerProxy stamps on every outgoing parcel.
        return "com.google.android.gms.location.internal.IGoogleLocationManagerService";
    }

    @Override
    protected String D() {
        return "com.google.android.location.internal.GoogleLocationManagerService.START";
    }

    @Override
    public int k() {
        return 11925000;
    }

    @Override
    protected IInterface r(IBinder b) {
        // A null binder yields null rather than a proxy.
        if (b == null) {
            return null;
        }

        // Use the local implementation when the binder lives in this process.
        IInterface iface = b.queryLocalInterface("com.google.android.gms.location.internal.IGoogleLocationManagerService");
        if (iface instanceof LocationManagerService) {
            return (LocationManagerService) iface;
        }

        // Remote case: calls on the returned proxy go through transact on this binder.
        return new LocationManagerProxy(b);
    }

    @Override
    protected Bundle y() {
        Bundle b = new Bundle();
        // The package name given to the constructor is stored under the key client_name.
        b.putString("client_name", this.packageName);
        return b;
    }
}
