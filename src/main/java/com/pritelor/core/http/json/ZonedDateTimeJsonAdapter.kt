/*
 * Maps ZonedDateTime to and from ISO offset text for Moshi. Only the offset is written, so a
 * region zone is read back as a fixed offset.
 */
package com.pritelor.core.http.json

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

class ZonedDateTimeJsonAdapter {

    @FromJson
    fun fromJson(dateTime: String): ZonedDateTime = ZonedDateTime.parse(dateTime, DateTimeFormatter.ISO_OFFSET_DATE_TIME)

    @ToJson
    fun toJson(dateTime: ZonedDateTime): String = dateTime.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)
}
