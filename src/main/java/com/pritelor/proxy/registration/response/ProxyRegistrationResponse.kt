/*
 * Top-level reply of a registration call: required message, optional error code and registration.
 */
package com.pritelor.proxy.registration.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProxyRegistrationResponse(
  val msg: String,
  @Json(name = "error_code") val errorCode: Int?,
  val data: ProxyRegistration?
)
