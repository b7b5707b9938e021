/*
 * Top-level response: a Data payload and a required msg string.
 */
package com.pritelor.proxy.websurvey

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProxyWebSurveyResponse(
    val data: Data,
    val msg: String
)
