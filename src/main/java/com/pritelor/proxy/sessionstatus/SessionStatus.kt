package com.pritelor.proxy.sessionstatus

import com.google.gson.annotations.SerializedName

/**
 * How one session status key shows on a session row: a text in its colour, or an image with its
 * content description. Read from the schedule's session status setting, a JSON map of key to this.
 */
data class SessionStatus(
    val text: String? = null,
    @SerializedName("text_color")
    val textColor: String? = null,
    @SerializedName("image_url")
    val imageUrl: String? = null,
    @SerializedName("content_description")
    val contentDescription: String? = null
)
