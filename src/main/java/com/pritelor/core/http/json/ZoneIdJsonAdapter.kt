/*
 * Maps zone id strings to ZoneId for Moshi and back; ZoneId.of throws on an unknown id.
 */
package com.pritelor.core.http.json

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import java.time.ZoneId

class ZoneIdJsonAdapter {

    @FromJson
    fun fromJson(zoneId: String): ZoneId = ZoneId.of(zoneId)

    @ToJson
    fun toJson(zonedId: ZoneId): String = zonedId.id
}
