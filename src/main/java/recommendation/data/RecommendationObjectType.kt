/*
 * Parcelable pair of an object type and an optional subtype, passed along when recommendations are
 * queried.
 */
package recommendation.data

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class RecommendationObjectType(val type: String,
                                    val subtype: String?) : Parcelable
