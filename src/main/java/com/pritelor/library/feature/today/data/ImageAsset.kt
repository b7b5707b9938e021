/*
 * An image URL with its width and height, which Moshi maps to and from JSON.
 */
package com.pritelor.library.feature.today.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ImageAsset(
    val url: String,
    val width: Int,
    val height: Int
)
