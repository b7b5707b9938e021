package app.survey2

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/*
    The `parameters` values for rating itens.
 */
data class SurveyItemParameters(
    @SerializedName("max")         val max: JsonObject?,
    @SerializedName("min")         val min: JsonObject?,
    @SerializedName("default")     val default: Int?,
    @SerializedName("increment")   val increment: Int?
)
