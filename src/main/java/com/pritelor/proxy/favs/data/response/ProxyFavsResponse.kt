/*
 * Response payload holding a msg string, a data list of ProxyFavsItem entries and an error_code
 * that may be null.
 */
package com.pritelor.proxy.favs.data.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.pritelor.proxy.favs.data.ProxyFavsItem

@JsonClass(generateAdapter = true)
data class ProxyFavsResponse (
    val msg: String,
    @Json(name = "data") val favsList: List<ProxyFavsItem>,
    @Json(name = "error_code") val errorCode: Int?
)
