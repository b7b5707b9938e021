/*
 * Gson model of a surveys sync reply. It holds a message, an error code kept as text, and optional
 * data with a data version and the survey list. Each survey carries its question items and its
 * links to objects. Surveys, items and links each have their own deletion flag.
 */
package app.survey3

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * Gson fills fields by reflection and ignores Kotlin nullability. A missing key can therefore
 * leave null in a property typed non-null, such as message or surveys.
 */
data class SurveysSyncResponse(
  @SerializedName("msg") val message: String,
  @SerializedName("data") val data: Data?,
  @SerializedName("error_code") val errorCode: String?
) {
  data class Data(
    @SerializedName("data_version") val dataVersion: String?,
    @SerializedName("surveys") val surveys: List<Survey>
  ) {
    data class Survey(
      @SerializedName("id") val id: String,
      @SerializedName("name") val name: String,
      @SerializedName("type") val type: String,
      @SerializedName("external_id") val externalId: String?,
      @SerializedName("is_deleted") val isDeleted: Boolean,
      @SerializedName("is_visible") val isVisible: Boolean,
      @SerializedName("link_type") val linkType: String,
      @SerializedName("link_parent") val linkParent: String?,
      @SerializedName("items") val items: List<Item>,
      @SerializedName("links") val links: List<Link>
    ) {
      /**
       * Options and parameters stay as raw JsonArray and JsonObject trees. Their structure is left
       * to whatever reads the item.
       */
      data class Item(
        @SerializedName("id") val id: String,
        @SerializedName("text") val text: String,
        @SerializedName("type") val type: String,
        @SerializedName("question_type") val questionType: String?,
        @SerializedName("is_required") val isRequired: Boolean,
        @SerializedName("is_deleted") val isDeleted: Boolean,
        @SerializedName("external_id") val externalId: String?,
        @SerializedName("options") val options: JsonArray?,
        @SerializedName("parameters") val parameters: JsonObject?
      )

      /**
       * Each link names a target object by id and type.
       */
      data class Link(
        @SerializedName("id") val id: String,
        @SerializedName("object_id") val objectId: String,
        @SerializedName("object_type") val objectType: String,
        @SerializedName("is_deleted") val isDeleted: Boolean
      )
    }
  }
}
