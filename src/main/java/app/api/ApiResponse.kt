/*
 * Gson model for a response envelope whose data field carries an array of registration records,
 * each parsed as an ObjectRecord.
 */
package app.api

import com.google.gson.annotations.SerializedName

class ApiResponse {

    @SerializedName("request_id")
    private val requestId: String? = null

    @SerializedName("msg")
    val msg: String? = null

    @SerializedName("error_code")
    val errorCode = 0

    @SerializedName("data")
    val data: ResponseData? = null

    class ResponseData {

        @SerializedName("registrations")
        val registrations: Array<ObjectRecord>? = null

    }
}
