/*
 * Holds a map location update (optional position, optional level, pan flag and optional error) and
 * flattens it into a Parcel. ParcelCreator reads values in exactly the order writeToParcel writes
 * them, so any new field must be added at the same position in both.
 */
package app.map.model

import android.location.Location
import android.os.Parcel
import android.os.Parcelable
import location.ErrorInfo

data class MapLocationViewModel internal constructor(
    val location: Location? = null,
    val level: Int? = null,
    val pan: Boolean = false,
    val error: ErrorInfo? = null
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeParcelable(location, flags)
        // level is written as a presence flag followed by the value; for example, level 3 writes 1
        // then 3, and null writes only 0.
        if (level == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(level)
        }
        out.writeInt(if (pan) 1 else 0)
        out.writeParcelable(error, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MapLocationViewModel> = ParcelCreator()
    }

    private class ParcelCreator : Parcelable.Creator<MapLocationViewModel> {
        override fun createFromParcel(parcel: Parcel): MapLocationViewModel {
            return MapLocationViewModel(
                parcel.readParcelable(MapLocationViewModel::class.java.classLoader),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readInt() != 0,
                parcel.readParcelable(MapLocationViewModel::class.java.classLoader)
            )
        }

        override fun newArray(size: Int): Array<MapLocationViewModel?> {
            return arrayOfNulls(size)
        }
    }
}
