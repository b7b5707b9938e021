/*
 * Adapts location events to a holder of b_2 listeners. Each availability or result event is
 * wrapped in an op object bound to this wrapper and handed to the holder's c method. The
 * unregister method calls the holder's a method.
 */
package fusedlocation;

import com.google.android.gms.common.api.internal.k_2;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationResult;

import yk.b_2;

final class ListenerWrapper extends com.google.android.gms.location.k_2 {
    private final k_2<b_2> listenerHolder;

    ListenerWrapper(k_2<b_2> listenerHolder) {
        this.listenerHolder = listenerHolder;
    }

    @Override
    public final void O0(LocationAvailability availability) {
        this.listenerHolder.c(new LocationAvailabilityOp(this, availability));
    }

    /**
     * Synchronized on this wrapper, so concurrent unregister calls on the same wrapper run one at
     * a time.
     */
    public final synchronized void unregister() {
        this.listenerHolder.a();
    }

    @Override
    public final void n1(LocationResult locationResult) {
        this.listenerHolder.c(new LocationResultOp(this, locationResult));
    }
}
