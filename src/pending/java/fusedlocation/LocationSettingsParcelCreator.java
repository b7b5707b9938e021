/*
 * Rebuilds a LocationSettingsParcel by field id: 1 is the version, 2 the settings data, 3 the
 * service binder and 4 the callback binder, while other ids go to b_2.z.
 */
package fusedlocation;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import ek.b_2;

public final class LocationSettingsParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        int parcelEnd = b_2.A(in);
        LocationSettingsData settings = null;
        // Absent ids keep these defaults, so a parcel carrying only id 4 comes back as version 1
        // with just a callback.
        int version = 1;
        IBinder locationService = null;
        IBinder fusedCallback = null;
        while (in.dataPosition() < parcelEnd) {
            int begin = b_2.t(in);
            switch (b_2.l(begin)) {
                case 1:
                    version = b_2.v(in, begin);
                    break;

                case 2:
                    settings = b_2.e(in, begin, LocationSettingsData.CREATOR);
                    break;

                case 3:
                    locationService = b_2.u(in, begin);
                    break;

                case 4:
                    fusedCallback = b_2.u(in, begin);
                    break;

                default:
                    b_2.z(in, begin);
                    break;
            }
        }
        b_2.k(in, parcelEnd);
        // Raw binders are passed on so the constructor can choose a local callback object over a
        // proxy.
        return new LocationSettingsParcel(version, settings, locationService, fusedCallback);
    }

    @Override
    public final Object[] newArray(int size) {
        return new LocationSettingsParcel[size];
    }
}
