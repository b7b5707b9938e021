/*
 * Parcelable state for the map view, holding a loading flag, an optional MapDataViewModel and an
 * optional error. writeToParcel and createFromParcel must agree on the order: loading int,
 * data-presence int, data, then serialized error. Otherwise each field would be read from the
 * wrong position.
 */
package app.state2

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import app.map.model.MapDataViewModel

@SuppressLint("ParcelCreator")
data class MapViewState(
    val loading: Boolean = false,
    val data: MapDataViewModel? = null,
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
      // A marker of 1 means MapDataViewModel bytes follow, and 0 lets the reader skip them.
      parcel.writeInt(1)
      data.writeToParcel(parcel, i)
    }

    parcel.writeSerializable(error)
  }

  private class MapViewStateCreator : Parcelable.Creator<MapViewState> {

    override fun createFromParcel(parcel: Parcel): MapViewState {

      // The arguments are evaluated left to right, so each read matches the write sequence.
      return MapViewState(
          parcel.readInt() != 0,
          if (parcel.readInt() == 0) null else MapDataViewModel.CREATOR
              .createFromParcel(parcel),
          parcel.readSerializable() as Throwable?
      )
    }

    override fun newArray(size: Int): Array<MapViewState?> = arrayOfNulls(size)
  }

  companion object {

    @JvmField
    val CREATOR: Parcelable.Creator<MapViewState> = MapViewStateCreator()
  }
}
