package app.registration.request

import com.google.gson.annotations.SerializedName

/**
 * The body of a proxy registration call: the attendee's SSO id and token and the item it
 * registers for or cancels.
 */
data class ProxyRegistrationBody(
    @SerializedName("sso_id") val ssoId: String,
    @SerializedName("sso_token") val ssoToken: String,
    @SerializedName("data") val data: RegistrationData
) {
    data class RegistrationData(
        @SerializedName("object_id") val objectId: String?,
        @SerializedName("type") val type: String?,
        @SerializedName("subtype") val subtype: String?
    )
}
