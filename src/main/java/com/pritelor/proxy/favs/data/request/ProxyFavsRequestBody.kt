/*
 * Request payload pairing the sso_id and sso_token strings with a list of ProxyFavsItem entries
 * under the JSON key data.
 */
package com.pritelor.proxy.favs.data.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.pritelor.proxy.favs.data.ProxyFavsItem

@JsonClass(generateAdapter = true)
data class ProxyFavsRequestBody (
    @Json(name = "sso_id") val ssoId: String,
    @Json(name = "sso_token") val ssoToken: String,
    @Json(name = "data") val favsList: List<ProxyFavsItem>
)
