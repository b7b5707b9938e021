/*
 * Holds the identifying fields of a DataObject so that map analytics events can record them, and
 * lets them move between Android components as a Parcelable. The secondary constructor copies the
 * fields from a DataObject. writeToParcel and CREATOR write and read the fields in one fixed
 * order, and equals, hashCode and toString all cover the same five fields.
 */
package app.map.events

import android.os.Parcel
import android.os.Parcelable
import com.selbero.azimov.model.DataObject

class DataObjectInfo(
    val originalSerial: String?,
    val serial: Long,
    val type: String,
    val subType: String?,
    val name: String
) : Parcelable {

    constructor(
        dataObject: DataObject
    ) : this(
        dataObject.getOriginalSerial(),
        dataObject.getSerialId(),
        dataObject.getTypeName(),
        dataObject.getDetailsDisplayType(),
        dataObject.name()
    )

    /**
     * The write order must match createFromParcel's read order field by field; reordering either
     * side assigns values to the wrong fields.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        with (out) {
            writeString(originalSerial)
            writeLong(serial)
            writeString(type)
            writeString(subType)
            writeString(name)
        }
    }

    override fun describeContents() = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DataObjectInfo) return false

        if (originalSerial != other.originalSerial) return false
        if (serial != other.serial) return false
        if (type != other.type) return false
        if (subType != other.subType) return false
        if (name != other.name) return false

        return true
    }

    override fun hashCode(): Int {
        // A null originalSerial or subType hashes as 0, which matches equals treating two nulls as
        // equal.
        var result = originalSerial?.hashCode() ?: 0
        result = 31 * result + serial.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + (subType?.hashCode() ?: 0)
        result = 31 * result + name.hashCode()
        return result
    }

    override fun toString(): String = "DataObjectInfo(" +
            "originalSerial=$originalSerial, serial=$serial, type=$type, " +
            "subType=$subType, name=$name)"

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<DataObjectInfo> = DataObjectInfoCreator()

        private class DataObjectInfoCreator : Parcelable.Creator<DataObjectInfo> {
            // type and name are non-null in the class, so a null read for either one throws
            // through !!.
            override fun createFromParcel(parcel: Parcel) = DataObjectInfo(
                parcel.readString(),
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString()!!
            )

            override fun newArray(size: Int): Array<DataObjectInfo?> = arrayOfNulls(size)
        }
    }
}
