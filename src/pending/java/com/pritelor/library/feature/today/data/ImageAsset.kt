package com.pritelor.library.feature.today.data

import bo.i_2

/**
 * All three properties are non-null with no defaults, so the generated adapter rejects a missing
 * or null field.
 */
@i_2(generateAdapter = true)
data class ImageAsset(
    val url: String,
    val width: Int,
    val height: Int
)
