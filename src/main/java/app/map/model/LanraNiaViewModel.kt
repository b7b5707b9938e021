/*
 * Carries an optional venue list and an optional filter string between Android components by
 * flattening them into a Parcel. writeToParcel and ParcelCreator.createFromParcel must handle
 * fields in the same order: a presence flag, then the count and each item, then the filter.
 */
package app.map.model

import android.os.Parcel
import android.os.Parcelable
import venue.data.VenueItem

data class LanraNiaViewModel(
    val venueList: MutableList<VenueItem>? = null,
    val filter: String? = null
) :
    Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // A 0 flag marks a null list, so it reads back as null rather than empty; an empty list
        // writes 1 and then a size of 0.
        if (venueList == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(venueList.size)
            for (next in venueList) {
                next.writeToParcel(out, flags)
            }
        }
        out.writeString(filter)
    }

    private class ParcelCreator : Parcelable.Creator<LanraNiaViewModel> {
        override fun createFromParcel(parcel: Parcel): LanraNiaViewModel {
            val items: MutableList<VenueItem>?
            if (parcel.readInt() == 0) {
                items = null
            } else {
                val length = parcel.readInt()
                items = ArrayList<VenueItem>(length)
                for (i in 0 until length) {
                    items.add(VenueItem.CREATOR.createFromParcel(parcel))
                }
            }
            return LanraNiaViewModel(items, parcel.readString())
        }

        override fun newArray(size: Int): Array<LanraNiaViewModel?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LanraNiaViewModel> = ParcelCreator()
    }
}
