/*
 * Declares a keyed bitmap memory cache whose factory picks the implementation. A positive maxSize
 * gives a StrongMemoryCache over the weak cache. Otherwise a reference-counting weak cache is
 * wrapped on its own, and any other weak cache gives EmptyMemoryCache, for example when maxSize is
 * 0.
 */
package app.imageload

import android.graphics.Bitmap
import app.bitmap.ReferenceCounter
import app.imageutil.Options

interface MemoryCache {
    fun get(key: CacheKey): CacheStore.CacheValue

    fun put(key: CacheKey, bitmap: Bitmap, isSampled: Boolean)

    fun trimMemory(level: Int)

    companion object MemoryCacheFactory {
        fun create(
            weakMemoryCache: WeakMemoryCache,
            referenceCounter: ReferenceCounter,
            maxSize: Int,
            options: Options?
        ): MemoryCache {
            return when {
                maxSize > 0 -> StrongMemoryCache(
                    weakMemoryCache,
                    referenceCounter,
                    maxSize,
                    options
                )

                weakMemoryCache is ReferenceCountingMemoryCache -> WeakMemoryCacheWrapper(
                    weakMemoryCache
                )

                else -> EmptyMemoryCache
            }
        }
    }
}
