/*
 * Describes one navigation endpoint (optional position, level, title, subtitle, pan flag and route
 * info) and flattens it into a Parcel for transfer. equals delegates to isEquivalentTo, and
 * MapNavigationViewModel relies on that when it compares its origin and destination.
 */
package app.map.model

import android.location.Location
import android.os.Parcel
import android.os.Parcelable
import app.map.events.DataObjectInfo

class NavigationLocationViewModel(
    val location: Location? = null,
    val level: Int? = null,
    val title: String? = null,
    val subtitle: String? = null,
    val pan: Boolean = false,
    val route: DataObjectInfo? = null
) :
    Parcelable {
    /**
     * Any other NavigationLocationViewModel is compared field by field. Objects of other types,
     * including null, go to Any.equals.
     */
    override fun equals(other: Any?): Boolean {
        if (other is NavigationLocationViewModel) {
            return isEquivalentTo(other)
        }
        else return super.equals(other)
    }

    fun isEquivalentTo(
        navigationLocationViewModel: NavigationLocationViewModel
    ): Boolean {
        // Two locations match when their latitude, longitude and altitude match; other Location
        // fields such as time or accuracy are ignored. Two null locations match, but a null and a
        // non-null one do not, because the safe calls compare null against a number.
        return (location?.latitude == navigationLocationViewModel.location?.latitude
                && location?.longitude == navigationLocationViewModel.location?.longitude
                && location?.altitude == navigationLocationViewModel.location?.altitude
                && level == navigationLocationViewModel.level
                && title == navigationLocationViewModel.title
                && subtitle == navigationLocationViewModel.subtitle
                && pan == navigationLocationViewModel.pan)
                && (route == navigationLocationViewModel.route)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeParcelable(location, flags)
        // level and route each carry a 1/0 presence flag before their value. title and subtitle
        // rely on Parcel's own null handling in writeString.
        if (level == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(level)
        }
        out.writeString(title)
        out.writeString(subtitle)
        out.writeInt(if (pan) 1 else 0)
        if (route == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            route.writeToParcel(out, flags)
        }
    }

    private class ParcelCreator : Parcelable.Creator<NavigationLocationViewModel> {
        override fun createFromParcel(parcel: Parcel): NavigationLocationViewModel {
            return NavigationLocationViewModel(
                parcel.readParcelable(NavigationLocationViewModel::class.java.classLoader),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt() != 0,
                if (parcel.readInt() != 0) DataObjectInfo.CREATOR.createFromParcel(parcel) else null
            )
        }

        override fun newArray(size: Int): Array<NavigationLocationViewModel?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NavigationLocationViewModel> = ParcelCreator()
    }
}
