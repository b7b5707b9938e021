/*
 * Reads a LocationSettingsData back from a parcel by field id. It starts from the shared empty
 * settings, the shared empty list and a null tag, so missing ids keep those values.
 */
package fusedlocation;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import ek.b_2;
import yk.s_2;

public final class LocationSettingsDataCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        int parcelEnd = b_2.A(in);
        s_2 settings = LocationSettingsData.emptySettings;
        List locations = LocationSettingsData.emptyLocations;
        String tag = null;
        while (in.dataPosition() < parcelEnd) {
            int header = b_2.t(in);
            switch (b_2.l(header)) {
                case 1:
                    settings = b_2.e(in, header, s_2.CREATOR);
                    break;
                case 2:
                    // Id 2 is read as a list using the CREATOR of dk.b_2.
                    locations = b_2.j(in, header, dk.b_2.CREATOR);
                    break;
                case 3:
                    tag = b_2.f(in, header);
                    break;
                // Ids other than 1 to 3 are passed to b_2.z.
                default:
                    b_2.z(in, header);
                    break;
            }
        }
        // The end check runs before construction, and the collected values are passed in
        // unchanged.
        b_2.k(in, parcelEnd);
        return new LocationSettingsData(settings, locations, tag);
    }

    @Override
    public final Object[] newArray(int size) {
        return new LocationSettingsData[size];
    }
}
