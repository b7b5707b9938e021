/*
 * Optional SSO token and ID from the response JSON, each null when absent.
 */
package com.pritelor.proxy.auth.data.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Data(
    @Json(name = "sso_token") val ssoToken: String? = null,
    @Json(name = "sso_id") val ssoId: String? = null
)
