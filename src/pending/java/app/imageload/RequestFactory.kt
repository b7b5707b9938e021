/*
 * Builds decode options and error results for image requests. createOptions keeps the requested
 * bitmap config only when it is supported alongside transformations, passes the hardware checks
 * and the size policy accepts the size. Otherwise it falls back to ARGB_8888. The allowHardware
 * argument separately decides whether the request's memory cache policy is kept.
 */
package app.imageload

import android.graphics.Bitmap
import android.os.Build
import androidx.core.view.ViewCompat
import app.decode.DecodeOptions
import app.imageutil.Bitmaps
import app.imageutil.MemoryKeys
import app.imageutil.Options
import app.request.CachePolicy
import app.request.ErrorResult
import app.request.InvalidRequestException
import app.request.Request
import app.size.Size
import app.ui.drawable.DrawableTarget

class RequestFactory(private val options: Options?) {
    /**
     * One size policy per factory, consulted with this factory's options.
     */
    private val sizePolicy = SizePolicy.create()
    /**
     * An InvalidRequestException picks the fallback drawable; every other failure picks the error
     * drawable.
     */
    fun createErrorResult(request: Request, throwable: Throwable): ErrorResult {
        return ErrorResult(
            if (throwable is InvalidRequestException) request.fallbackDrawable() else request.errorDrawable(),
            request,
            throwable
        )
    }

    fun createOptions(request: Request, size: Size, allowHardware: Boolean): DecodeOptions {
        // For example, RGB_565 with one transformation is not in SUPPORTED_CONFIGS, so ARGB_8888
        // is used.
        val config =
            if (isConfigSupported(request) && canUseRequestedConfig(request, size)) request.config() else Bitmap.Config.ARGB_8888
        // Without hardware allowance, memory caching is disabled whatever the request asks for.
        val memoryPolicy =
            if (allowHardware) request.memoryCachePolicy() else CachePolicy.DISABLED
        val dither = request.isDitherEnabled() &&
                request.transformations().isEmpty() &&
                config != Bitmap.Config.ALPHA_8
        return DecodeOptions(
            request.context(),
            config,
            request.colorSpace(),
            request.precision(),
            MemoryKeys.key(request),
            dither,
            request.networkPolicy(),
            request.sizeOverride(),
            request.lifecycle(),
            request.parameters(),
            memoryPolicy
        )
    }

    // Hardware configs need hardware permission and, for an attached view target, a hardware-accelerated view.
    fun isConfigAllowed(request: Request, requestedConfig: Bitmap.Config): Boolean {
        // Non-hardware configs pass at once, and a detached view is not checked for acceleration.
        if (!Bitmaps.isHardwareConfig(requestedConfig)) {
            return true
        }
        if (!request.allowsHardware()) {
            return false
        }
        val target = request.target()
        if (target is DrawableTarget) {
            val view = target.view
            if (ViewCompat.isAttachedToWindow(view) && !view.isHardwareAccelerated) {
                return false
            }
        }
        return true
    }

    // With transformations only the configs in SUPPORTED_CONFIGS are kept.
    private fun isConfigSupported(request: Request): Boolean {
        return request.transformations().isEmpty() || SUPPORTED_CONFIGS.contains(request.config())
    }

    private fun canUseRequestedConfig(request: Request, size: Size): Boolean {
        return isConfigAllowed(request, request.config()) && sizePolicy.isSatisfiedBy(
            size,
            options
        )
    }

    companion object {
        @JvmField
        val SUPPORTED_CONFIGS = if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)) arrayOf(
            Bitmap.Config.ARGB_8888,
            Bitmap.Config.RGBA_F16
        ) else arrayOf(Bitmap.Config.ARGB_8888)
    }
}
