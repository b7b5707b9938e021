/*
 * Models a JSON reply as an envelope of message, payload and error code, where the payload holds a
 * list of meetings, each with an optional location, organizer, participants and key-based
 * extensions. Moshi maps each JSON key to the matching property, and @Json gives the snake_case
 * key where it differs. Non-null properties must be present in the JSON, while nullable ones read
 * as null when absent.
 */
package com.pritelor.proxy.meeting

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProxyMeetingResponse(
    val msg: String?,
    val data: Data?,
    @Json(name = "error_code") val errorCode: Int?
) {
    @JsonClass(generateAdapter = true)
    data class Data(val meetings: List<Meeting>) {
        /**
         * Each meeting requires id, name, start_time and end_time; the times stay as raw strings
         * and are not parsed here.
         */
        @JsonClass(generateAdapter = true)
        data class Meeting(
            val id: String,
            val name: String,
            @Json(name = "start_time") val startTime: String,
            @Json(name = "end_time") val endTime: String,
            val status: String?,
            val location: Location?,
            val type: String?,
            val description: String?,
            val picture: String?,
            val organizer: Person?,
            val participants: List<Person>?,
            @Json(name = "data_extensions") val dataExtensions: List<DataExtension>? = null
        ) {
            @JsonClass(generateAdapter = true)
            data class Location(val id: String?, val name: String)

            @JsonClass(generateAdapter = true)
            data class Person(
                val id: String?,
                val name: String,
                val title: String?,
                val company: String?,
                val description: String?,
                val email: String?,
                val website: String?,
                val picture: String?
            )

            /**
             * Only key is required, so the defaults let an extension such as {"key":"room"} decode
             * with every other field null.
             */
            @JsonClass(generateAdapter = true)
            data class DataExtension(
                val key: String,
                val value: String? = null,
                val title: String? = null,
                val subtitle: String? = null,
                @Json(name = "picture_url") val pictureUrl: String? = null
            )
        }
    }
}
