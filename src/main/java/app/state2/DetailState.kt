/*
 * Parcelable state for the detail view, holding a loading flag, optional data and an optional
 * error. writeToParcel writes the loading int, a data-presence int, the data itself and then the
 * serialized error. createFromParcel must read these in exactly that order, or the fields come
 * from the wrong positions.
 */
package app.state2

import android.os.Parcel
import android.os.Parcelable
import app.map.model.DetailDataViewModel

data class DetailState(
    val loading: Boolean = false,
    val data: DetailDataViewModel? = null,
    val error: Throwable? = null
) : Parcelable {

  override fun describeContents(): Int = 0

  override fun writeToParcel(
      parcel: Parcel,
      i: Int
  ) {

    parcel.writeInt(if (loading) 1 else 0)

    if (data == null) {
      parcel.writeInt(0)
    } else {
      // The presence marker 1 tells the reader that DetailDataViewModel bytes follow, while 0
      // means none were written.
      parcel.writeInt(1)
      data.writeToParcel(parcel, i)
    }

    parcel.writeSerializable(error)
  }

  private class DetailStateCreator : Parcelable.Creator<DetailState> {

    override fun createFromParcel(parcel: Parcel): DetailState {

      // Kotlin evaluates these arguments left to right, so the reads follow the write order.
      return DetailState(
          parcel.readInt() != 0,
          if (parcel.readInt() == 0) null else DetailDataViewModel.CREATOR
              .createFromParcel(parcel),
          parcel.readSerializable() as Throwable?
      )
    }

    override fun newArray(size: Int): Array<DetailState?> = arrayOfNulls(size)
  }

  companion object {

    @JvmField
    val CREATOR: Parcelable.Creator<DetailState> = DetailStateCreator()
  }
}
