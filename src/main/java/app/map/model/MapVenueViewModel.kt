/*
 * Pairs a map feature id with an optional venue and a pan flag, and pan defaults to true.
 * Parceling goes through the companion's create and write helpers, which encode the venue by its
 * serial id and rebuild it from that id on read.
 */
package app.map.model

import android.os.Parcel
import android.os.Parcelable
import com.selbero.azimov.model.Venue

data class MapVenueViewModel(val featureId: Long, val venue: Venue? = null, val pan: Boolean = true):Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    private class ParcelCreator : Parcelable.Creator<MapVenueViewModel> {
        override fun createFromParcel(parcel: Parcel): MapVenueViewModel {
            return create(parcel)
        }

        override fun newArray(size: Int): Array<MapVenueViewModel?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        write(out, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MapVenueViewModel> = ParcelCreator()

        // The venue travels as its serial id, -1 when there is no venue
        fun create(parcel: Parcel): MapVenueViewModel {
            val featureId = parcel.readLong()
            val venueId = parcel.readLong()
            // pan is stored as one byte: 1 for true and 0 for false. Any other value reads as
            // false.
            val pan = parcel.readByte().toInt() == 1
            val venue = if (venueId != -1L) Venue(venueId) else null
            venue?.name()
            return MapVenueViewModel(featureId, venue, pan)
        }

        fun MapVenueViewModel.write(parcel: Parcel, flags: Int) {
            parcel.writeLong(featureId)
            // featureId is written first, then the venue id, then pan, which matches the read
            // order in create.
            parcel.writeLong(venue?.getSerialId() ?: -1L)
            parcel.writeByte(if (pan) 1.toByte() else 0.toByte())
        }
    }
}
