/*
 * Gson model of a theme service reply: a message plus an optional map of keyed items, each with a
 * type and string properties.
 */
package theme

import com.google.gson.annotations.SerializedName

data class ThemeServiceResponse(
    @SerializedName("msg")
    val msg: String,
    @SerializedName("data")
    val data: Map<String, Item>?
) {
    data class Item(
        @SerializedName("type")
        val type: String,
        @SerializedName("properties")
        val properties: Map<String, String>
    )
}
