/*
 * A response with a required message, an optional numeric error_code and a required Data object
 * listing the registrations added and removed, both as non-null lists.
 */
package com.pritelor.proxy.registration.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProxyRegistrationDropSwapResponse constructor(
    val msg: String,
    @Json(name = "error_code") val errorCode: Int?,
    val data: Data,
) {
  @JsonClass(generateAdapter = true)
  data class Data(
      @Json(name = "added") val added: List<ProxyRegistration>,
      @Json(name = "removed") val removed: List<ProxyRegistration>,
  )
}
