/*
 * Declares the weak bitmap cache that MemoryCache.create passes to a strong cache or wraps.
 */
package app.imageload

import android.graphics.Bitmap

interface WeakMemoryCache {
    fun get(key: CacheKey): CacheStore.CacheValue

    fun put(key: CacheKey, bitmap: Bitmap, isSampled: Boolean, size: Int)

    fun removeBitmap(bitmap: Bitmap): Boolean

    fun trimMemory(level: Int)
}
