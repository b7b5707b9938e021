/*
 * Builds a Coil ImageLoader whose requests may carry a list of ImageAsset variants instead of a
 * single URL. An interceptor registered on the loader replaces that list with the one URL that
 * best fits the requested size before the request continues. Downloads go through an OkHttp client
 * from HttpClients, with Coil's default disk cache attached.
 */
package app.today

import android.content.Context
import app.http.auth.HttpClients
import coil.ImageLoader
import coil.intercept.Interceptor
import coil.request.ImageResult
import coil.size.OriginalSize
import coil.size.PixelSize
import coil.size.Size
import coil.util.CoilUtils
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.library.feature.today.data.ImageAsset
import kotlin.math.abs

internal class TodayImageLoaderFactory(
  private val context: Context,
  private val appInfoProvider: AppInfoProvider
) {

  fun createImageLoader(): ImageLoader {
    return ImageLoader.Builder(context).apply {
      okHttpClient {
        HttpClients
            .ClientBuilder()
            .withApiHeaders(appInfoProvider)
            .withCertificatePins()
            .createOkHttpBuilder()
            .cache(CoilUtils.createDefaultCache(context))
            .build()
      }

      componentRegistry {
        add(ImageAssetFetcher())
      }
    }.build()
  }

  private class ImageAssetFetcher : Interceptor {

    override suspend fun intercept(chain: Interceptor.Chain): ImageResult {
      // The request data is wrapped in a one-item list and kept only if it is a List, so any other
      // data becomes an empty list that selectImageUrl rejects.
      val arguments = listOf(chain.request.data).filterIsInstance<List<ImageAsset>>()
      val imageData = arguments.flatten()
      val data = selectImageUrl(imageData, chain.size)
      val request = chain.request.newBuilder().data(data).build()
      return chain.proceed(request)
    }

    fun selectImageUrl(data: List<ImageAsset>, size: Size): String {
      if (data.isEmpty()) throw IllegalArgumentException("Provided with an empty ImageAsset to load")

      // A fixed pixel target picks the nearest variant, while an original-size request picks the
      // largest.
      return when (size) {
        is PixelSize -> findClosestAsset(data, size)
        is OriginalSize -> findLargestAsset(data)
      }
    }

    private fun findClosestAsset(list: List<ImageAsset>, size: PixelSize): String {
      var closestAsset = list.first()
      var closestValue = Int.MAX_VALUE
      for (asset in list) {
        // The distance is the sum of the width gap and the height gap. For a 300x300 target,
        // 400x350 scores 150 and beats 200x200 at 200. Ties keep the earlier asset because the
        // comparison is strict.
        val value = abs(asset.width - size.width) + abs(asset.height - size.height)
        if (closestValue > value) {
          closestValue = value
          closestAsset = asset
        }
      }
      return closestAsset.url
    }

    private fun findLargestAsset(list: List<ImageAsset>): String {
      var largestWidth = list.first()
      var teallestHeight = largestWidth
      for (asset in list) {
        if (asset.width > largestWidth.width) {
          largestWidth = asset
        }
        if (asset.height > teallestHeight.height) {
          teallestHeight = asset
        }
      }

      if (largestWidth == teallestHeight) {
        return largestWidth.url
      }

      // When the widest and tallest assets differ, their width gap is compared with their height
      // gap. A widest asset of 800x400 against a tallest of 600x900 gives 200 versus 500, so the
      // tallest wins.
      val diffHeight = abs(teallestHeight.width - largestWidth.width)
      val diffWidth = abs(teallestHeight.height - largestWidth.height)
      return if (diffHeight < diffWidth) teallestHeight.url else largestWidth.url
    }

  }

}
