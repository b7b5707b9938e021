package com.pritelor.library.feature.today.data

import bo.i_2

/**
 * The data field is required, while each list inside it may be absent or null.
 */
@i_2(generateAdapter = true)
data class TodayImageResponse(
    val msg: String,
    val data: Data
) {
    @i_2(generateAdapter = true)
    data class Data(
        val morning: List<ImageAsset>? = null,
        val afternoon: List<ImageAsset>? = null,
        val evening: List<ImageAsset>? = null,
        val all: List<ImageAsset>? = null
    )
}
