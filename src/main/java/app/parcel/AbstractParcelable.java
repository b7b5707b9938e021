/*
 * Base for Parcelable types that fixes describeContents at 0, declaring no special contents such
 * as file descriptors, so subclasses only implement writing.
 */
package app.parcel;

import android.os.Parcelable;

public abstract class AbstractParcelable implements Parcelable {

    @Override
    public final int describeContents() {
        return 0;
    }

}
