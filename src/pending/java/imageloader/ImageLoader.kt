/*
 * Defines the image loader entry point and a Builder that turns sizing and feature settings into a
 * fully wired RealImageLoader. The Builder starts from defaults derived from the application
 * context. build() splits the computed memory budget between a bitmap pool and a memory cache,
 * creates the weak cache and reference counter those share, and fills in any unset call factory,
 * event listener factory or component registry. Each build() creates new pool and cache objects,
 * so two loaders from one builder share no pool or cache.
 */
package imageloader

import android.content.Context
import app.imageload.EmptyWeakMemoryCache
import app.imageload.MemoryCache
import app.imageload.RealWeakMemoryCache
import app.imageload.WeakMemoryCache
import app.request.DefaultRequestOptions
import app.request.Disposable
import app.request.ImageRequest
import h2.BitmapPool
import h2.BitmapReferenceCounter
import h2.EmptyBitmapReferenceCounter
import h2.RealBitmapReferenceCounter
import okhttp3.Call
import okhttp3.OkHttpClient
import v2.CacheUtils
import v2.Logger
import v2.Utils
import v2.lazyCallFactory

interface ImageLoader {

    fun enqueue(request: ImageRequest): Disposable

    class Builder {

        private val context: Context
        private var defaults: DefaultRequestOptions
        private var componentRegistry: ComponentRegistry? = null
        private var logger: Logger? = null
        private var callFactory: Call.Factory? = null
        private var eventListenerFactory: EventListener.Factory? = null
        private var cacheSizeFraction: Double
        private var memoryCachePercent: Double
        private var allowHardwareBitmaps: Boolean
        private var bitmapPoolingEnabled: Boolean
        private var memoryCacheEnabled: Boolean
        private var networkObserverEnabled: Boolean

        /** Create a [Builder] for the provided [context]. */
        constructor(context: Context) {
            // Only the application context is kept, so neither the builder nor the loaders it
            // builds hold on to the context passed in.
            this.context = context.applicationContext
            defaults = DefaultRequestOptions.Default

            componentRegistry = null
            logger = null
            callFactory = null
            eventListenerFactory = null
            // Sizing defaults come from Utils, where the cache fraction depends on the context and
            // the pool share does not. All four feature flags start as true.
            cacheSizeFraction =
                Utils.defaultCacheSizeFraction(this.context)
            memoryCachePercent =
                Utils.defaultMemoryCachePercent()
            allowHardwareBitmaps = true
            bitmapPoolingEnabled = true
            memoryCacheEnabled = true
            networkObserverEnabled = true
        }

        /**
         * Used only when no call factory was set, in which case a new factory is made on each
         * build(). Its OkHttpClient gets the cache from CacheUtils.createDefaultCache.
         */
        private fun buildDefaultCallFactory(): Call.Factory = lazyCallFactory {
            OkHttpClient.Builder()
                .cache(CacheUtils.createDefaultCache(context))
                .build()
        }

        fun setComponentRegistry(registry: ComponentRegistry): Builder {
            this.componentRegistry = registry

            return this
        }

        /**
         * OkHttpClient implements Call.Factory, so the initializer is forwarded as it is. It goes
         * to lazyCallFactory and is not invoked here.
         */
        fun setOkHttpClient(initializer: () -> OkHttpClient): Builder {
            return callFactory(initializer)
        }

        /** Set a lazy [Call.Factory] used to execute network requests. */
        fun callFactory(initializer: () -> Call.Factory): Builder {
            callFactory = lazyCallFactory(initializer)
            return this
        }

        /** Create a new [ImageLoader] instance. */
        fun build(): ImageLoader {
            val availableMemorySize = Utils.calculateMemoryCacheSize(
                context,
                cacheSizeFraction
            )
            // With 100_000_000 available and memoryCachePercent 0.25, the pool gets 25_000_000 and
            // the memory cache 75_000_000. With pooling off, the pool gets 0 and the cache gets
            // everything. toInt truncates, so any fractional remainder goes to the cache.
            val bitmapPoolSize = ((if (bitmapPoolingEnabled) memoryCachePercent else 0.0) * availableMemorySize).toInt()
            val memoryCacheSize = (availableMemorySize - bitmapPoolSize).toInt()

            // The pool is created even with pooling off, in which case its maxSize is 0.
            val computedBitmapPool = BitmapPool(
                maxSize = bitmapPoolSize,
                logger = logger
            )

            // Chosen by networkObserverEnabled, so with its default of true this is a
            // RealWeakMemoryCache.
            val computedWeakMemoryCache: WeakMemoryCache =
                if (networkObserverEnabled)
                    RealWeakMemoryCache(logger)
                else
                    EmptyWeakMemoryCache

            val weakCache = computedWeakMemoryCache
            // With pooling on, the counter uses the same weak cache and pool that are also passed
            // to MemoryCache and RealImageLoader; otherwise EmptyBitmapReferenceCounter is used.
            val computedBitmapReferenceCounter: BitmapReferenceCounter =
                if (bitmapPoolingEnabled)
                    RealBitmapReferenceCounter(
                        weakMemoryCache = weakCache,
                        bitmapPool = computedBitmapPool,
                        logger = logger
                    ) else EmptyBitmapReferenceCounter

            val computedMemoryCache = MemoryCache(
                computedWeakMemoryCache,
                computedBitmapReferenceCounter,
                memoryCacheSize,
                logger
            )

            // Unset optional parts are filled in here, so an untouched builder still yields a
            // complete loader. A call factory that was set is reused by every build().
            val callFactory = callFactory ?: buildDefaultCallFactory()
            val eventListenerFactory = eventListenerFactory ?: EventListener.Factory.NONE
            val componentRegistry = componentRegistry ?: ComponentRegistry()

            // allowHardwareBitmaps and memoryCacheEnabled are passed straight through, and the
            // builder does not read them itself.
            return RealImageLoader(
                context,
                defaults,
                computedBitmapPool,
                computedBitmapReferenceCounter,
                computedMemoryCache,
                computedWeakMemoryCache,
                callFactory,
                eventListenerFactory,
                componentRegistry,
                allowHardwareBitmaps,
                memoryCacheEnabled,
                logger
            )
        }
    }
}
