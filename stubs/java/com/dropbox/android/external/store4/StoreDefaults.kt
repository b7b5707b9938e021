package com.dropbox.android.external.store4

import kotlin.time.Duration
import kotlin.time.Duration.Companion.hours
import kotlin.time.ExperimentalTime

/**
 * Store 4.0.5's defaults (entries kept 24 hours, at most 100), rebuilt for this build's Kotlin:
 * the library's own class calls Duration.hours(Int), which Kotlin 2's standard library no longer
 * has, so it fails to load. This one comes first on the class path.
 */
@OptIn(ExperimentalTime::class)
object StoreDefaults {
    val cacheTTL: Duration = 24.hours
    val cacheSize: Long = 100
    val memoryPolicy: MemoryPolicy<Any, Any> = MemoryPolicy.builder<Any, Any>()
        .setMaxSize(cacheSize)
        .setExpireAfterWrite(cacheTTL)
        .build()
}
