/*
 * Rebuilds a LocationRequestParcel from a parcel. It reads headers until the end position from
 * b_2.A and picks each field by the id that b_2.l takes from the header. The collected binders go
 * to the constructor, which turns them back into interfaces.
 */
package fusedlocation;

import android.app.PendingIntent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import ek.b_2;

public final class LocationRequestParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        int parcelEnd = b_2.A(in);
        // Absent fields keep these defaults: null for objects and 1 for the version, so a parcel
        // without id 1 reads as version 1.
        LocationRequestInternal request = null;
        IBinder listener = null;
        PendingIntent pendingIntent = null;
        IBinder callback = null;
        IBinder fusedCallback = null;
        int version = 1;
        while (in.dataPosition() < parcelEnd) {
            int header = b_2.t(in);
            switch (b_2.l(header)) {
                // The ids match the writer: 1 version, 2 request, 3 listener, 4 PendingIntent, 5
                // callback and 6 fused callback.
                case 1:
                    version = b_2.v(in, header);
                    break;
                case 2:
                    request = b_2.e(in, header, LocationRequestInternal.CREATOR);
                    break;
                case 3:
                    listener = b_2.u(in, header);
                    break;
                case 4:
                    pendingIntent = b_2.e(in, header, PendingIntent.CREATOR);
                    break;
                case 5:
                    callback = b_2.u(in, header);
                    break;
                case 6:
                    fusedCallback = b_2.u(in, header);
                    break;
                // Ids outside 1 to 6 are passed to b_2.z instead of raising an error here.
                default:
                    b_2.z(in, header);
                    break;
            }
        }
        // b_2.k is called with the end position after the loop, before the object is built.
        b_2.k(in, parcelEnd);
        return new LocationRequestParcel(version, request, listener, pendingIntent, callback, fusedCallback);
    }

    @Override
    public final Object[] newArray(int size) {
        return new LocationRequestParcel[size];
    }
}
