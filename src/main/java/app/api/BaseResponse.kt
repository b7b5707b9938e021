/*
 * Open Gson model for a response envelope whose data field holds one ObjectRecord rather than an
 * array.
 */
package app.api

import com.google.gson.annotations.SerializedName

open class BaseResponse {
    @SerializedName("request_id")
    private val requestId: String? = null

    @SerializedName("msg")
    val msg: String? = null

    @SerializedName("error_code")
    val errorCode = 0

    @SerializedName("data")
    val data: ObjectRecord? = null
}
