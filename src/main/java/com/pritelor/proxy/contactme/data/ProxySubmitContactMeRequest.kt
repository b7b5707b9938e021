/*
 * Top-level request body: non-null sso_id and sso_token strings, alongside the ProxyContactMeData
 * payload under "data".
 */
package com.pritelor.proxy.contactme.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProxySubmitContactMeRequest(
    @Json(name = "sso_id")
    val ssoId: String,
    @Json(name = "sso_token")
    val ssoToken: String,
    @Json(name = "data")
    val data: ProxyContactMeData
)
