/*
 * Gson request body for a proxy registration: an SSO id and token plus a nested data object that
 * names the target object, its type and subtype, and an optional timestamp. All of it is
 * serialized under the snake_case keys given by SerializedName.
 */
package registration2

import com.google.gson.annotations.SerializedName

internal data class ProxyRegistrationRequest(
    @SerializedName("sso_id")
    private val sso_id: String,
    @SerializedName("sso_token")
    private val sso_token: String,
    @SerializedName("data")
    private val data: RegistrationData
) {
    internal class RegistrationData(
        @SerializedName("object_id")
        private val objectId: String,
        @SerializedName("type")
        private val type: String,
        @SerializedName("subtype")
        private val subtype: String,
        @SerializedName("timestamp")
        private val timestamp: String? = null
    )
}
