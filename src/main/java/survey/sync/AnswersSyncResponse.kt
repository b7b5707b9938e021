/*
 * The JSON reply from the answer endpoints. It carries a message and an optional error code, and
 * data holds the versioned surveys with their submitted flag.
 */
package survey.sync

import app.survey.Answer
import com.google.gson.annotations.SerializedName

data class AnswersSyncResponse(
    @SerializedName("msg") val msg: String,
    @SerializedName("error_code") val errorCode: String?,
    @SerializedName("data") val data: Data?
) {
    data class Data(
        @SerializedName("data_version") val dataVersion: String?,
        @SerializedName("surveys") val surveys: List<Survey>
    ) {
        data class Survey(
            @SerializedName("id") val id: String,
            @SerializedName("is_submitted") val submitted: Boolean,
            @SerializedName("links") val links: List<Link>,
            @SerializedName("questions") val questions: List<Answer<*>>,
        ) {
            data class Link(
                @SerializedName("object_id") val id: String,
                @SerializedName("object_type") val type: String
            )
        }
    }
}
