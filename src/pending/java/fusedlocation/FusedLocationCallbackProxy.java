/*
 * Caller-side proxy for the fused-location callback, using the same descriptor that
 * FusedLocationCallbackStub registers.
 */
package fusedlocation;

import android.os.IBinder;

public final class FusedLocationCallbackProxy extends BaseProxy implements FusedLocationCallback {
    FusedLocationCallbackProxy(IBinder binder) {
        super(binder, "com.google.android.gms.location.internal.IFusedLocationProviderCallback");
    }
}
