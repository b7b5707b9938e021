/*
 * Holds one event as parsed by Moshi, with an adapter generated from the constructor parameters.
 * The id, start time, end time and time zone are required. Every other field is nullable or has a
 * default. Property names are used as the JSON keys exactly as written.
 */
package com.pritelor.multievent.data

import com.squareup.moshi.JsonClass
import java.time.ZoneId
import java.time.ZonedDateTime

/**
 * Moshi has no built-in adapters for ZonedDateTime or ZoneId, so parsing needs adapters for them
 * registered on the Moshi instance.
 */
@JsonClass(generateAdapter = true)
data class ClusterEvent(
    val id: String,
    val title: String? = null,

    val start_date_tz: ZonedDateTime,
    val end_date_tz: ZonedDateTime,
    val tz: ZoneId,
    val city: String? = null,
    val country: String? = null,
    val gps_lat: Double? = null,
    val gps_lng: Double? = null,
    val image_url: String? = null,
    val thumb_image: String? = null,
    val background_image_url: String? = null,
    val description: String? = null,
    val website: String? = null,
    val venue: String? = null,
    val active: Int = 1,
    val original_id: String? = null,
    val original_code: String? = null,
    val registration_url: String? = null,
    val password_reset_page_url: String? = null,
    val login_required: Int = 0,
    val magic_link_enabled: Int = 0,
    val extra: Extra? = null,
    val private_code: String? = null,
    val private_codes: List<String>? = null,
    val min_android_build_version: String? = null
) {
    /**
     * A nested optional object pairing a raw value with an authentication URL and token; each part
     * may be null.
     */
    data class Extra(
        val value: String?,
        val authUrl: String?,
        val authToken: String?
    )
}
