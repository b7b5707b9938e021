/*
 * Username and password pair, converted to and from JSON by a Moshi adapter.
 */
package com.pritelor.proxy.auth.data.request

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProxyAuthRequestBody(
    val username: String,
    val password: String
)
