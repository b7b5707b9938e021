/*
 * The JSON body POSTed to submit survey answers, with each survey's links and answers.
 */
package survey.sync

import app.survey.Answer
import com.google.gson.annotations.SerializedName

data class AnswersSyncRequest(
    @SerializedName("data_version") val dataVersion: String?,
    @SerializedName("surveys") val surveys: List<Survey>,
) {
    data class Survey(
        @SerializedName("id") val id: String,
        @SerializedName("links") val linkedObjects: List<LinkedObject>,
        @SerializedName("questions") val questions: List<Answer<*>>,
    ) {
        data class LinkedObject(
            @SerializedName("object_id") val id: String,
            @SerializedName("object_type") val type: String
        )
    }
}
