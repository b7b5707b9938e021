/*
 * Carries a list of ids to center on plus a pan flag across Android parcels. writeToParcel and
 * CREATOR.createFromParcel must keep the same field order.
 */
package app.map.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Request to center the map on the given ids, optionally panning to them.
 */
data class CenterViewModel(val centerIds: List<String>, val pan: Boolean) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringList(centerIds)
        parcel.writeInt(if (pan) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<CenterViewModel> {
        override fun createFromParcel(parcel: Parcel): CenterViewModel {
            // Reads the list, then the flag, in write order. Any non-zero Int counts as true.
            return CenterViewModel(parcel.createStringArrayList()!!, parcel.readInt() != 0)
        }

        override fun newArray(size: Int): Array<CenterViewModel?> {
            return arrayOfNulls(size)
        }
    }

}
