/*
 * Parcelable result holding one Status, exposed through getStatus. It writes that status under id
 * 1, which StatusResultCreator reads back.
 */
package fusedlocation;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;

import bk.g_2;
import ek.a_2;
import ek.c_2;

public final class StatusResult extends a_2 implements g_2 {
    public static final Parcelable.Creator<StatusResult> CREATOR;
    /**
     * Can be null when built from a parcel without id 1, because the creator starts from null.
     */
    private final Status status;

    static {
        // The instance built here is not kept.
        new StatusResult(Status.k);
        CREATOR = new StatusResultCreator();
    }

    public StatusResult(Status status) {
        this.status = status;
    }

    @Override
    public final Status getStatus() {
        return this.status;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        int begin = c_2.a(out);
        c_2.r(out, 1, getStatus(), flags, false);
        c_2.b(out, begin);
    }
}
