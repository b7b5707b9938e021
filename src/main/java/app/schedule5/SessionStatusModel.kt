/*
 * Holds a session status for display: text plus optional colour, image URL and alt text, mapped to
 * snake_case JSON keys by Gson.
 */
package app.schedule5

import com.google.gson.annotations.SerializedName

data class SessionStatusModel(
        @SerializedName("text")
        val text: String,

        @SerializedName("text_color")
        val textColor: String?,

        @SerializedName("image_url")
        val imageUrl: String?,

        @SerializedName("alt_text")
        val altText: String?
)
