/*
 * Carries a non-null list of venues plus a draw flag through a Parcel. The list is written as its
 * size followed by each VenueItem. ParcelCreator reads the count first to size an ArrayList, then
 * restores that many items before reading the draw flag.
 */
package app.map.model

import android.os.Parcel
import android.os.Parcelable
import venue.data.VenueItem

data class VenueHighlightViewModel(val venues: MutableList<VenueItem>, val draw: Boolean) : Parcelable {


        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeInt(venues.size)
            for (next in venues) {
                next.writeToParcel(out, flags)
            }
            // draw comes after the items, so it can only be read once every VenueItem has been
            // consumed.
            out.writeInt(if (draw) 1 else 0)
        }




        companion object {
            @JvmField val CREATOR: Parcelable.Creator<VenueHighlightViewModel> = ParcelCreator()

        }

    private class ParcelCreator : Parcelable.Creator<VenueHighlightViewModel> {
        override fun createFromParcel(parcel: Parcel): VenueHighlightViewModel {
            val length = parcel.readInt()
            val venues = ArrayList<VenueItem>(length)
            for (i in 0 until length) {
                venues.add(VenueItem.CREATOR.createFromParcel(parcel))
            }
            return VenueHighlightViewModel(venues, parcel.readInt() != 0)
        }

        override fun newArray(size: Int): Array<VenueHighlightViewModel?> {
            return arrayOfNulls(size)
        }
    }
}
