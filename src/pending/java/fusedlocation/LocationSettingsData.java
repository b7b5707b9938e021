/*
 * Value object holding settings, a list of b_2 items and a tag. Two instances are equal when all
 * three fields match. It writes the fields under ids 1 to 3, which LocationSettingsDataCreator
 * reads back.
 */
package fusedlocation;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collections;
import java.util.List;

import dk.b_2;
import dk.e_2;
import ek.a_2;
import ek.c_2;
import yk.s_2;

public final class LocationSettingsData extends a_2 {
    /**
     * Shared defaults that the creator uses when a parcel lacks id 1 or id 2; emptyLocations is an
     * immutable empty list shared by every such instance.
     */
    static final List<b_2> emptyLocations = Collections.emptyList();
    static final s_2 emptySettings = new s_2();
    public static final Parcelable.Creator<LocationSettingsData> CREATOR = new LocationSettingsDataCreator();
    private s_2 settings;
    private List<b_2> locations;
    private String tag;

    LocationSettingsData(s_2 settings, List<b_2> locations, String tag) {
        this.settings = settings;
        this.locations = locations;
        this.tag = tag;
    }

    @Override
    public final boolean equals(Object object) {
        // Anything that is not a LocationSettingsData, including null, is never equal.
        if (!(object instanceof LocationSettingsData)) {
            return false;
        }

        LocationSettingsData other = (LocationSettingsData) object;
        // All three field pairs must pass e_2.a for the objects to be equal.
        if (e_2.a(this.settings, other.settings) &&
            e_2.a(this.locations, other.locations) &&
            e_2.a(this.tag, other.tag)) {
            return true;
        }

        return false;
    }

    @Override
    public final int hashCode() {
        // Only settings is hashed, so objects that differ just in locations or tag share a hash;
        // settings must be non-null here.
        return this.settings.hashCode();
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        int begin = c_2.a(out);
        c_2.r(out, 1, this.settings, flags, false);
        c_2.w(out, 2, this.locations, false);
        c_2.s(out, 3, this.tag, false);
        c_2.b(out, begin);
    }
}
