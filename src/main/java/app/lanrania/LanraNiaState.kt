/*
 * Immutable screen state holding a loading flag, an optional venue view model and an optional
 * error, with value equality and Parcel support so the fragment can save and restore it across
 * recreation.
 */
package app.lanrania

import android.os.Parcel
import android.os.Parcelable
import app.map.model.LanraNiaViewModel

class LanraNiaState(
        val isLoading: Boolean = false,
        val data: LanraNiaViewModel? = null,
        val error: Throwable? = null) : Parcelable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LanraNiaState) return false

        if (isLoading != other.isLoading) return false
        if (data != other.data) return false
        if (error != other.error) return false

        return true
    }

    override fun hashCode(): Int {
        // The Boolean maps to 1 or 0 and null fields count as 0, each step multiplied by 31.
        var result = if (isLoading) 1 else 0
        result = 31 * result + (data?.hashCode() ?: 0)
        result = 31 * result + (error?.hashCode() ?: 0)
        return result
    }


    override fun toString(): String {
        return "LanraNiaViewState(loading=$isLoading, data=$data, error=$error)"
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Layout: loading int, data presence marker (0 or 1) followed by the data only when 1, then
     * the error as Serializable. createFromParcel reads in exactly this order, so both must change
     * together.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(if (isLoading) 1 else 0)
        if (data == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            data.writeToParcel(out, flags)
        }
        out.writeSerializable(error)
    }

    companion object {
        @Suppress("unused")
        @JvmField
        val CREATOR: Parcelable.Creator<LanraNiaState> = object : Parcelable.Creator<LanraNiaState> {
            override fun createFromParcel(`in`: Parcel): LanraNiaState {
                // Example: a parcel holding 1, 0, null becomes a loading state with no data and no
                // error.
                return LanraNiaState(if (`in`.readInt() != 0) true else false,
                        if (`in`.readInt() == 0) null else LanraNiaViewModel.CREATOR.createFromParcel(`in`),
                        `in`.readSerializable() as Throwable?)
            }

            override fun newArray(size: Int): Array<LanraNiaState?> =
                    arrayOfNulls(size)
        }
    }


}
