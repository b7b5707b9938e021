/*
 * Packs the map detail state into a Parcelable: the map, region id, reload and pan flags, serial,
 * title and the optional highlight, location, navigation and venue info. writeToParcel writes the
 * fields in a fixed order, and CREATOR.createFromParcel reads them back in that same order, so the
 * two must change together. mapRegionId and the four nested models are each preceded by an Int
 * marker, 0 for null and 1 for present.
 */
package app.map.model

import android.os.Parcel
import android.os.Parcelable
import app.map.events.DataObjectInfo
import com.prisaza.dm.android.utils.TelroLin

data class DetailDataViewModel(var map: TelroLin? = null,
                               var mapRegionId: Long? = null,
                               var reload: Boolean = false,
                               var originalSerial: String? = null,
                               var title: String? = null,
                               var pan: Boolean = false,
                               var venueHighlightViewModel: VenueHighlightViewModel? = null,
                               var location: MapLocationViewModel? = null,
                               var navigation: MapNavigationViewModel? = null,
                               var venueInfo: DataObjectInfo? = null) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // map has no presence marker of its own, unlike mapRegionId and the nested models.
        // readParcelable needs a class loader to rebuild it.
        parcel.writeParcelable(map, flags)
        // A mapRegionId of 42 is written as Int 1 then Long 42. A null is written as Int 0 alone,
        // and the reader then skips readLong.
        if (mapRegionId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(mapRegionId!!)
        }
        parcel.writeInt(if (reload) 1 else 0)
        parcel.writeString(originalSerial)
        parcel.writeString(title)
        parcel.writeInt(if (pan) 1 else 0)
        if (venueHighlightViewModel == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // Nested models write their fields inline rather than through writeParcelable, so no
            // class name is stored. The reader must call that model's CREATOR directly.
            venueHighlightViewModel!!.writeToParcel(parcel, flags)
        }
        if (location == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            location!!.writeToParcel(parcel, flags)
        }
        if (navigation == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            navigation!!.writeToParcel(parcel, flags)
        }
        if (venueInfo == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            venueInfo!!.writeToParcel(parcel, flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<DetailDataViewModel> {
        override fun createFromParcel(parcel: Parcel): DetailDataViewModel {
            // Kotlin evaluates arguments left to right, so these inline reads consume the parcel
            // in the order writeToParcel wrote it. Reordering the constructor parameters would
            // misalign every later read.
            return DetailDataViewModel(parcel.readParcelable(DetailDataViewModel::class.java.classLoader),
                    if (parcel.readInt() == 0) null else parcel.readLong(),
                    parcel.readInt() != 0,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt() != 0,
                    if (parcel.readInt() == 0)  null else VenueHighlightViewModel.CREATOR.createFromParcel(parcel),
                    if (parcel.readInt() == 0) null else MapLocationViewModel.CREATOR.createFromParcel(parcel),
                    if (parcel.readInt() == 0) null else MapNavigationViewModel.CREATOR.createFromParcel(parcel),
                    if (parcel.readInt() != 0) DataObjectInfo.CREATOR.createFromParcel(parcel) else null)
        }

        override fun newArray(size: Int): Array<DetailDataViewModel?> {
            return arrayOfNulls(size)
        }
    }

}
