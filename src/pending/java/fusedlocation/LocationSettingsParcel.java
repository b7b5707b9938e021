/*
 * Parcelable message sent through requestSettingsUpdates, carrying a version, optional settings
 * data, an optional service binder and an optional callback. The constructor converts binders to
 * interfaces, and writeToParcel converts them back under ids 1 to 4, matching
 * LocationSettingsParcelCreator.
 */
package fusedlocation;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.location.h_2;

import ek.a_2;
import ek.c_2;
import yk.u_2;

public final class LocationSettingsParcel extends a_2 {
    public static final Parcelable.Creator<LocationSettingsParcel> CREATOR = new LocationSettingsParcelCreator();
    /**
     * LocationClientManager sends 2 here, with only the callback set.
     */
    private int version;
    private LocationSettingsData settingsData;
    private u_2 locationService;
    private FusedLocationCallback callback;

    LocationSettingsParcel(int version, LocationSettingsData settingsData, IBinder locationServiceBinder, IBinder callbackBinder) {
        this.version = version;
        this.settingsData = settingsData;
        // A null binder leaves the field null; a2 runs only on a non-null binder.
        this.locationService = locationServiceBinder == null ? null : h_2.a2(locationServiceBinder);
        // With a null callback binder the field keeps its default of null. Otherwise a local
        // object under the callback descriptor is reused, and a remote one is wrapped in a
        // FusedLocationCallbackProxy.
        if (callbackBinder != null) {
            IInterface callbackInterface = callbackBinder.queryLocalInterface("com.google.android.gms.location.internal.IFusedLocationProviderCallback");
            this.callback = callbackInterface instanceof FusedLocationCallback ? (FusedLocationCallback) callbackInterface
                    : new FusedLocationCallbackProxy(callbackBinder);
        }
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        int begin = c_2.a(out);
        c_2.n(out, 1, this.version);
        c_2.r(out, 2, this.settingsData, flags, false);
        c_2.m(out, 3, this.locationService == null ? null : this.locationService.asBinder(), false);
        c_2.m(out, 4, this.callback == null ? null : this.callback.asBinder(), false);
        c_2.b(out, begin);
    }
}
