/*
 * Describes a registration request body: an SSO id, an optional token, and one Data holding two
 * lists of Items, one to add and one to remove. Moshi maps the snake_case keys named in @Json.
 */
package com.pritelor.proxy.registration.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProxyRegistrationDropSwapRequest (

    @Json(name="sso_id")
    val ssoId: String,

    @Json(name="sso_token")
    val ssoToken: String?,

    val data: Data
) {
    @JsonClass(generateAdapter = true)
    data class Data (

        @Json(name="add")
        val add: List<Item>,

        @Json(name="remove")
        val remove: List<Item>
    )

    @JsonClass(generateAdapter = true)
    data class Item (

        @Json(name="object_id")
        val objectId: String,

        val type: String?,

        val subtype: String?
    )
}
