/*
 * A throwable carrying a navigation error type that can be parceled; only the type's name crosses
 * the parcel.
 */
package location

import android.os.Parcel
import android.os.Parcelable

open class ErrorInfo(val type: NavigationErrorType) :
    Throwable(), Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // Message, cause and stack trace are not written, so they are lost on unparceling.
        out.writeString(type.name)
    }

    companion object {
        @JvmField
		    val CREATOR: Parcelable.Creator<ErrorInfo> = object : Parcelable.Creator<ErrorInfo> {
            // valueOf throws on an unknown name, and !! throws if the string read is null.
            override fun createFromParcel(parcel: Parcel): ErrorInfo? {
                return ErrorInfo(
                    NavigationErrorType.valueOf(
                        parcel.readString()!!
                    )
                )
            }

            override fun newArray(size: Int): Array<ErrorInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
