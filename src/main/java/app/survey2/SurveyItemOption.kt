/*
 * One item option; Gson maps the JSON keys, reading external_id into externalId.
 */
package app.survey2

import com.google.gson.annotations.SerializedName

data class SurveyItemOption(
    @SerializedName("id")       val id: String,
    @SerializedName("text")     val text: String,
    @SerializedName("external_id")   val externalId: String?
)
