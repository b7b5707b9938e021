/*
 * Wraps a single filter text so it can be passed through a Parcel; the string is the only field
 * written and read.
 */
package app.map.model

import android.os.Parcel
import android.os.Parcelable

class MapFilterViewModel internal constructor(val filterText: String) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(filterText)
    }

    private class ParcelCreator : Parcelable.Creator<MapFilterViewModel> {
        override fun createFromParcel(parcel: Parcel): MapFilterViewModel {
            // filterText is non-null, so writeToParcel always writes a string, and that lets the
            // read assert non-null.
            return MapFilterViewModel(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<MapFilterViewModel?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MapFilterViewModel> = ParcelCreator()
    }
}
