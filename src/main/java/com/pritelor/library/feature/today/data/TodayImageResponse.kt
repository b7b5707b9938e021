/*
 * A response that holds a message and a Data object with optional image lists for morning,
 * afternoon, evening and all.
 */
package com.pritelor.library.feature.today.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TodayImageResponse(
    val msg: String,
    val data: Data
) {
    @JsonClass(generateAdapter = true)
    data class Data(
        val morning: List<ImageAsset>? = null,
        val afternoon: List<ImageAsset>? = null,
        val evening: List<ImageAsset>? = null,
        val all: List<ImageAsset>? = null
    )
}
