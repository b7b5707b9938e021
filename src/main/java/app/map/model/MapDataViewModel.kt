/*
 * Packs the map screen state into a Parcelable: the map, centering request, level, highlight,
 * venue, reload flag, location and navigation. Fields are written in a fixed order by
 * writeToParcel and read back in the same order by CREATOR.createFromParcel, so both must change
 * together. Every field except map and reload carries a leading Int marker, 0 for null and 1 for
 * present.
 */
package app.map.model

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.prisaza.dm.android.utils.TelroLin

@SuppressLint("ParcelCreator")
data class MapDataViewModel(var map: TelroLin? = null,
                            var centerModel: CenterViewModel? = null,
                            var level: Int? = null,
                            var venueHighlightViewModel: VenueHighlightViewModel? = null,
                            var venueModel: MapVenueViewModel? = null,
                            var reload: Boolean = false,
                            var location: MapLocationViewModel? = null,
                            var navigation: MapNavigationViewModel? = null) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(map, flags)
        if (centerModel == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // CenterViewModel writes its list and flag inline, so reading must go through
            // CenterViewModel.CREATOR rather than readParcelable.
            centerModel!!.writeToParcel(parcel, flags)
        }
        // Level 3 writes Int 1 then Int 3. A null level writes only Int 0, so level 0 stays
        // distinct from null.
        if (level == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(level!!)
        }
        if (venueHighlightViewModel == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            venueHighlightViewModel!!.writeToParcel(parcel, flags)
        }
        if (venueModel == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            venueModel!!.writeToParcel(parcel, flags)
        }
        // reload has no marker. It is always one Int, 1 for true and 0 for false.
        parcel.writeInt(if (reload) 1 else 0)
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
    }

    companion object CREATOR : Parcelable.Creator<MapDataViewModel> {
        override fun createFromParcel(parcel: Parcel): MapDataViewModel {
            // Arguments are evaluated left to right, so each inline read consumes the parcel in
            // the order writeToParcel wrote it. The reversed test on the last argument still maps
            // 0 to null.
            return MapDataViewModel(parcel.readParcelable(MapDataViewModel::class.java.classLoader),
                    if (parcel.readInt() == 0) null else CenterViewModel.CREATOR.createFromParcel(parcel),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else VenueHighlightViewModel.CREATOR.createFromParcel(parcel),
                    if (parcel.readInt() == 0) null else MapVenueViewModel.CREATOR.createFromParcel(parcel),
                    parcel.readInt() != 0,
                    if (parcel.readInt() == 0) null else MapLocationViewModel.CREATOR.createFromParcel(parcel),
                    if (parcel.readInt() != 0) MapNavigationViewModel.CREATOR.createFromParcel(parcel) else null)
        }

        override fun newArray(size: Int): Array<MapDataViewModel?> {
            return arrayOfNulls(size)
        }
    }

}
