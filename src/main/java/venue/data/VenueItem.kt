/*
 * Holds one venue row from a map region listing, with its favorite flag, and makes it Parcelable.
 * The parcel constructor and writeToParcel must keep the same field order, and favorite is stored
 * as 1 or 0.
 */
package venue.data

import android.os.Parcel
import android.os.Parcelable

data class VenueItem(
    val id: String,
    val originalSerial: String,
    val name: String,
    val subtitle: String,
    val imageUrl: String?,
    val favorite: Boolean
) : Parcelable {
    /**
     * Reads fields in writeToParcel's order. The first four use !! because those properties are
     * non-null, while imageUrl may be null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readInt() != 0
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(originalSerial)
        parcel.writeString(name)
        parcel.writeString(subtitle)
        parcel.writeString(imageUrl)
        parcel.writeInt(if (favorite) 1 else 0)
    }

    override fun describeContents(): Int = 0

    override fun toString() : String =
        "VenueObject(id=$id, original_serial=$originalSerial, name=$name, subtitle=$subtitle, imageUrl=$imageUrl, favorite=$favorite)"

    /**
     * Android finds this companion by the name CREATOR to rebuild items and arrays from a parcel.
     */
    companion object CREATOR : Parcelable.Creator<VenueItem> {
        override fun createFromParcel(parcel: Parcel): VenueItem = VenueItem(parcel)

        override fun newArray(size: Int): Array<VenueItem?> = arrayOfNulls(size)
    }
}
