package com.pritelor.core.http.json

import bo.f_2
import bo.w_2
import java.time.ZoneId

class ZoneIdJsonAdapter {

    @f_2
    fun fromJson(zoneId: String): ZoneId = ZoneId.of(zoneId)

    @w_2
    fun toJson(zonedId: ZoneId): String = zonedId.id
}
