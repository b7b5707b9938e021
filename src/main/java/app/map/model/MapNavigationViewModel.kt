/*
 * Describes the state of a navigation session on the map: its endpoints, mode, progress, pan and
 * rerouting flags, and an optional error. Instances cross component boundaries as Parcels, with
 * nested NavigationLocationViewModel endpoints written inline through their own writeToParcel and
 * CREATOR. isEquivalentTo compares two states on a subset of these fields.
 */
package app.map.model

import android.os.Parcel
import android.os.Parcelable
import location.ErrorInfo

class MapNavigationViewModel(
    val origin: NavigationLocationViewModel? = null,
    val destination: NavigationLocationViewModel? = null,
    val mode: NavigationMode? = null,
    val progress: Int = 0,
    val pan: Boolean = false,
    val error: ErrorInfo? = null,
    val rerouting: Boolean = false
) :
    Parcelable {


    /**
     * Returns false for null. Otherwise it compares origin, destination, mode, error and rerouting
     * but leaves out progress and pan, so two states that differ only in progress count as
     * equivalent. Endpoints are compared with NavigationLocationViewModel.equals.
     */
    fun isEquivalentTo(mapNavigationLocationViewModel: MapNavigationViewModel?): Boolean {
        return (mapNavigationLocationViewModel != null
                && origin == mapNavigationLocationViewModel.origin
                && destination == mapNavigationLocationViewModel.destination
                && mode == mapNavigationLocationViewModel.mode
                && error == mapNavigationLocationViewModel.error && rerouting == mapNavigationLocationViewModel.rerouting)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // Each nullable field is preceded by a 1/0 presence flag, and the reader checks that flag
        // before reading the nested payload; dropping a flag on either side would misalign every
        // later read.
        if (origin == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            origin.writeToParcel(out, flags)
        }
        if (destination == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            destination.writeToParcel(out, flags)
        }
        if (mode == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            // The mode is stored by its enum name and restored with valueOf, so renaming a
            // NavigationMode constant breaks reading of the old name.
            out.writeString(mode.name)
        }
        out.writeInt(progress)
        out.writeInt(if (pan) 1 else 0)
        out.writeParcelable(error, flags)
        out.writeInt(if (rerouting) 1 else 0)
    }

    private class ParcelCreator : Parcelable.Creator<MapNavigationViewModel> {
        override fun createFromParcel(parcel: Parcel): MapNavigationViewModel {
            return MapNavigationViewModel(
                if (parcel.readInt() == 0) null else NavigationLocationViewModel.CREATOR.createFromParcel(
                    parcel
                ),
                if (parcel.readInt() == 0) null else NavigationLocationViewModel.CREATOR.createFromParcel(
                    parcel
                ),
                if (parcel.readInt() == 0) null else NavigationMode.valueOf(parcel.readString()!!),
                parcel.readInt(),
                parcel.readInt() != 0,
                parcel.readParcelable(MapNavigationViewModel::class.java.classLoader),
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<MapNavigationViewModel?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MapNavigationViewModel> = ParcelCreator()
    }
}
