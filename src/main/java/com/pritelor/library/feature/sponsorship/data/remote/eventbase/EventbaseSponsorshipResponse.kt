/*
 * Nested data classes describe a sponsorship response: a message and a payload holding a display
 * interval plus assets, each carrying images, alt text, colours and an optional link.
 */
package com.pritelor.library.feature.sponsorship.data.remote.eventbase

import androidx.annotation.Keep

@Keep
data class EventbaseSponsorshipResponse(
    val msg: String,
    val data: Data
) {
    @Keep
    data class Data(
        val configuration: Config,
        val assets: List<Asset>
    ) {
        @Keep
        data class Config(val displayInterval: Int)

        @Keep
        data class Asset(
            val images: List<Image>,
            val altText: String,
            val altTextColor: String,
            val link: String?,
            val color: String
        ) {
            @Keep
            data class Image(
                val url: String,
                val width: Int,
                val height: Int
            )
        }
    }
}
