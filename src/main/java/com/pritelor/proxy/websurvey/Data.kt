package com.pritelor.proxy.websurvey

import com.squareup.moshi.JsonClass

/**
 * The data of the web survey response: the surveys offered to the attendee.
 */
@JsonClass(generateAdapter = true)
data class Data(
    val surveys: List<Survey>
)
