/*
 * One survey entry, in which only subtitle may be null or absent.
 */
package com.pritelor.proxy.websurvey

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Survey(
    val name: String,
    val status: String,
    val subtitle: String?,
    val url: String
)
