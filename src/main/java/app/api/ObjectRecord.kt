package app.api

import com.google.gson.annotations.SerializedName

/**
 * [data] in [BaseResponse] is of type [ObjectRecord]. It is used to represent single record.
 */

class ObjectRecord {
    /**
     * All fields stay null unless the JSON holds the key; Gson sets them by reflection despite
     * val.
     */
    @SerializedName("object_id")
    val objectId: String? = null

    @SerializedName("status")
    val status: String? = null

    /**
     * Type and subtype are read from JSON but not exposed.
     */
    @SerializedName("type")
    private val type: String? = null

    @SerializedName("subtype")
    private val subtype: String? = null

    @SerializedName("timestamp")
    val timestamp: String? = null
}
