package com.pritelor.proxy.sessionstatus

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Response from a request by the client for one or more session's status.
 */
@JsonClass(generateAdapter = true)
internal data class ProxySessionStatusResponse(
  val msg: String,
  @Json(name = "error_code")
  val errorCode: Int?,
  val data: Data?
) {

  /**
   * Every field is required and non-null, so an absent or null "session_status" fails parsing
   * rather than giving an empty list.
   */
  @JsonClass(generateAdapter = true)
  internal data class Data(
    val session_status: List<SessionStatus>
  ) {

    @JsonClass(generateAdapter = true)
    internal data class SessionStatus(
      @Json(name = "object_id")
      val originalSerial: String,
      val status: String
    )
  }
}
