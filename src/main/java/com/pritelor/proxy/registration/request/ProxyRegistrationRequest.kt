/*
 * Describes a registration request body for a single object: an SSO id, an optional token, and a
 * Data with the object's id and its optional type and subtype.
 */
package com.pritelor.proxy.registration.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProxyRegistrationRequest (

    @Json(name="sso_id")
    val ssoId: String,

    @Json(name="sso_token")
    val ssoToken: String?,

    val data: Data
) {
    @JsonClass(generateAdapter = true)
    data class Data (

        @Json(name="object_id")
        val objectId: String,

        val type: String?,

        val subtype: String?
    )
}
