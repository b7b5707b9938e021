/*
 * Parcelable message for location update requests and removals. It carries a version, an optional
 * request and up to four ways to reach the caller: a listener binder, a PendingIntent, a callback
 * binder and a fused-location callback binder. The constructor turns binders into interfaces.
 * writeToParcel turns them back into binders under ids 1 to 6, which LocationRequestParcelCreator
 * reads by the same ids.
 */
package fusedlocation;

import android.app.PendingIntent;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.location.k_2;
import com.google.android.gms.location.m_2;
import com.google.android.gms.location.n_2;

import ek.c_2;

public final class LocationRequestParcel extends ek.a_2 {
    public static final Parcelable.Creator<LocationRequestParcel> CREATOR = new LocationRequestParcelCreator();
    /**
     * Code in this package builds requests as 1 and removals as 2, and the creator falls back to 1
     * when id 1 is absent.
     */
    private int version;
    private LocationRequestInternal request;
    private m_2 listener;
    private PendingIntent pendingIntent;
    private com.google.android.gms.location.j_2 callback;
    private FusedLocationCallback fusedCallback;

    LocationRequestParcel(int version, LocationRequestInternal request, IBinder listenerBinder, PendingIntent pendingIntent,
                          IBinder callbackBinder, IBinder fusedCallbackBinder) {
        this.version = version;
        this.request = request;
        // A null binder leaves the field null; a2 is only called on a non-null binder.
        this.listener = listenerBinder == null ? null : n_2.a2(listenerBinder);
        this.pendingIntent = pendingIntent;
        this.callback = callbackBinder == null ? null : k_2.a2(callbackBinder);
        if (fusedCallbackBinder == null) {
            this.fusedCallback = null;
        } else {
            // A local object registered under the callback descriptor is used as it is. Otherwise
            // the binder is wrapped in a FusedLocationCallbackProxy, whose asBinder returns that
            // same binder when the parcel is written.
            IInterface fusedCallbackInterface = fusedCallbackBinder.queryLocalInterface("com.google.android.gms.location.internal.IFusedLocationProviderCallback");
            this.fusedCallback = fusedCallbackInterface instanceof FusedLocationCallback ? (FusedLocationCallback) fusedCallbackInterface
                    : new FusedLocationCallbackProxy(fusedCallbackBinder);
        }
    }

    /**
     * Removal parcel (version 2) naming only a callback and an optional fused callback; callback
     * must not be null, since asBinder is called on it.
     */
    public static LocationRequestParcel forCallback(com.google.android.gms.location.j_2 callback, FusedLocationCallback fusedCallback) {
        LocationRequestParcel requestParcel = new LocationRequestParcel(2, null, null, null, callback.asBinder(), fusedCallback != null ? fusedCallback.asBinder() : null);
        return requestParcel;
    }

    /**
     * Removal parcel (version 2) naming only a listener and an optional fused callback; listener
     * must not be null, since asBinder is called on it.
     */
    public static LocationRequestParcel forListener(m_2 listener, FusedLocationCallback fusedCallback) {
        LocationRequestParcel requestParcel = new LocationRequestParcel(2, null, listener.asBinder(), null, null, fusedCallback != null ? fusedCallback.asBinder() : null);
        return requestParcel;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        // The value from c_2.a is passed to c_2.b after the six fields, bracketing the writes;
        // interfaces are written back as their binders, and nulls stay null.
        int begin = c_2.a(out);
        c_2.n(out, 1, this.version);
        c_2.r(out, 2, this.request, flags, false);
        c_2.m(out, 3, this.listener == null ? null : this.listener.asBinder(), false);
        c_2.r(out, 4, this.pendingIntent, flags, false);
        c_2.m(out, 5, this.callback == null ? null : this.callback.asBinder(), false);
        c_2.m(out, 6, this.fusedCallback == null ? null : this.fusedCallback.asBinder(), false);
        c_2.b(out, begin);
    }
}
