/*
 * Gson model of a profile keyed by the serialized names shown, with list fields wrapped in
 * LinkedInList so that absent lists iterate as empty.
 */
package app.linkedin3

import com.google.gson.annotations.SerializedName

/**
 * Only id is non-null; the other fields default to null when built in Kotlin code.
 */
data class Person(
        @SerializedName("id") val id: String,
        @SerializedName("emailAddress") val emailAddress: String? = null,
        @SerializedName("firstName") val firstName: String? = null,
        @SerializedName("lastName") val lastName: String? = null,
        @SerializedName("location") val location: Location? = null,
        @SerializedName("pictureUrl") val pictureUrl: String? = null,
        @SerializedName("pictureUrls") val pictureUrls: LinkedInList<String>? = null,
        @SerializedName("positions") val positions: LinkedInList<Any>? = null,
        @SerializedName("publicProfileUrl") val publicProfileUrl: String? = null,
        @SerializedName("skills") val skills: LinkedInList<Any>? = null,
        @SerializedName("summary") val summary: String? = null) {
    /**
     * Nested type holding only a place name, separate from android.location.Location.
     */
    data class Location(@SerializedName("name") var name: String? = null)
}
