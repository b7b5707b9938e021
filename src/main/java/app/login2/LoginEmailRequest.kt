/*
 * Gson request body for a login email, serialised with the fields event_code and email.
 */
package app.login2

import com.google.gson.annotations.SerializedName

data class LoginEmailRequest(
        @SerializedName("event_code") val event: String,
        @SerializedName("email") val email: String
) {

    override fun toString(): String {
        return "EBSendLoginEmailRequest(event=$event, email=$email)"
    }

}
