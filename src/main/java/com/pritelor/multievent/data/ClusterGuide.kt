/*
 * Holds a guide: featured, regular and private event lists plus free-form meta and app maps.
 */
package com.pritelor.multievent.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ClusterGuide(
    val featured: List<ClusterEvent>,
    val events: List<ClusterEvent>,
    val `private`: List<ClusterEvent>,
    val meta: Map<String, Any>,
    val app: Map<String, Any>
)
