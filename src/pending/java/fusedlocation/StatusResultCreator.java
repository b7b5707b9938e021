/*
 * Rebuilds a StatusResult from a parcel, reading the Status from id 1 and passing any other id to
 * b_2.z.
 */
package fusedlocation;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;

import ek.b_2;

public final class StatusResultCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int parcelEnd = b_2.A(parcel);
        // Without id 1 the result holds a null Status, and getStatus then returns null.
        Status status = null;
        while (parcel.dataPosition() < parcelEnd) {
            int header = b_2.t(parcel);
            switch (b_2.l(header)) {
                case 1:
                    status = b_2.e(parcel, header, Status.CREATOR);
                    break;
                default:
                    b_2.z(parcel, header);
                    break;
            }
        }
        // b_2.k runs with the end position before the result is built.
        b_2.k(parcel, parcelEnd);
        return new StatusResult(status);
    }

    @Override
    public final Object[] newArray(int i) {
        return new StatusResult[i];
    }
}
