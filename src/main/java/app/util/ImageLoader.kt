/*
 * Wraps Glide along two paths. ImageRequest gathers options fluently, and start() loads into an
 * ImageView, reporting the outcome to an optional callback and then a completion hook. Request and
 * the loadBitmap overloads fetch bitmaps either on the image executor or by blocking the caller.
 * The companion also turns bitmaps into drawables, blurs them by downscaling, makes QR drawables,
 * clears both memory caches, starts pick and capture intents, decodes files or content URIs and
 * writes JPEGs to the cache folder. Its helpers without a Context parameter use the application
 * context from Controller.
 */
package app.util

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.provider.MediaStore
import android.widget.ImageView
import androidx.fragment.app.Fragment
import app.qrcode.QrCodeGenerator
import app.sync.BackgroundExecutor
import app.ui.details.BooleanCallback
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.selbero.azimov.Controller
import java.io.File
import java.io.FileOutputStream

/**
 * The app's image loading: requests that load a URL into an image view (through Glide), bitmaps
 * loaded in the background, and the helpers for picked, captured and saved pictures.
 */
class ImageLoader {

    /**
     * The target size in pixels for loadBitmap. Request passes one only when both sides are
     * positive; otherwise the original size is loaded.
     */
    class Size(val width: Int, val height: Int)

    /** A picture to capture: the intent to start and the file it writes, or the error to show. */
    class CaptureResult(@JvmField val intent: Intent?, @JvmField val file: File?, @JvmField val error: String?)

    /**
     * Carries the same three values as CaptureResult, with the error under another name;
     * createCameraRequest copies them across.
     */
    class CameraRequest(@JvmField val intent: Intent?, @JvmField val file: File?, @JvmField val errorMessage: String?)

    /**
     * Receives null when the bitmap could not be had, because loadBitmap logs the failure and
     * swallows it.
     */
    fun interface BitmapListener {
        fun onBitmap(bitmap: Bitmap?)
    }

    /** Loads an image into a view, showing the placeholder until it is there or when it fails. */
    class ImageRequest(private val view: ImageView, private val source: Any?) {
        /**
         * One drawable serves both while loading and on error. Every placeholder overload funnels
         * into the Drawable one, and the resource and type forms resolve it with the view's
         * context when called.
         */
        private var placeholder: Drawable? = null
        private var fadeIn = false
        private var circular = false
        private var callback: BooleanCallback? = null
        /**
         * Runs after callback in both listener branches, so it fires on success and on failure
         * alike.
         */
        private var onComplete: (() -> Unit)? = null

        fun placeholder(drawable: Drawable?) = apply { placeholder = drawable }

        fun placeholder(resId: Int) = placeholder(view.context.getDrawable(resId))

        fun placeholder(type: ViewUtil.PlaceholderType) = placeholder(ViewUtil.getPlaceholderDrawable(view.context, type))

        fun placeholderType(type: ViewUtil.PlaceholderType) = placeholder(type)

        fun setPlaceholder(drawable: Drawable?) = placeholder(drawable)

        fun setPlaceholder(resId: Int) = placeholder(resId)

        fun setPlaceholderRes(resId: Int) = placeholder(resId)

        fun fadeIn(fade: Boolean) = apply { fadeIn = fade }

        fun circular(circle: Boolean) = apply { circular = circle }

        fun withCallback(callback: BooleanCallback?) = apply { this.callback = callback }

        fun setResultListener(callback: BooleanCallback?) = withCallback(callback)

        fun onComplete(block: () -> Unit) = apply { onComplete = block }

        fun start() {
            // An empty string becomes null, so Glide takes its null-model route. That route ends
            // on the placeholder, which is also the error drawable.
            val source = if (source is String && source.isEmpty()) null else source
            var request = Glide.with(view).load(source).placeholder(placeholder).error(placeholder)
            if (fadeIn) request = request.transition(DrawableTransitionOptions.withCrossFade())
            if (circular) request = request.circleCrop()
            request.listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                    callback?.onResult(false)
                    onComplete?.invoke()
                    // Returning false lets Glide go on and set the error drawable on the view.
                    return false
                }

                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?,
                                             dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    callback?.onResult(true)
                    onComplete?.invoke()
                    // Returning false lets Glide put the drawable into the view; true would leave
                    // that to this listener.
                    return false
                }
            }).into(view)
        }

        /**
         * load, submit and show only call start, and each call starts a new Glide request into the
         * same view.
         */
        fun load() = start()

        fun submit() = start()

        fun show() = start()

        /**
         * Every factory here makes a plain request; forUri passes its Uri through as Glide's
         * model.
         */
        companion object {
            @JvmStatic fun load(view: ImageView, url: String?) = ImageRequest(view, url)
            @JvmStatic fun of(view: ImageView, url: String?) = ImageRequest(view, url)
            @JvmStatic fun with(view: ImageView, url: String?) = ImageRequest(view, url)
            @JvmStatic fun into(view: ImageView, url: String?) = ImageRequest(view, url)
            @JvmStatic fun forUri(view: ImageView, uri: Uri?) = ImageRequest(view, uri)
            @JvmStatic fun forUriString(view: ImageView, url: String?) = ImageRequest(view, url)
        }
    }

    /** Loads the bitmap of a URL in the background and hands it to the callback with its key. */
    open class Request(private val url: String?, private val callback: FileCache.BitmapCallback) {
        /**
         * Zero means no resize, and resize takes effect only when both sides are above zero, so
         * resize(200, 0) loads the original size.
         */
        private var width = 0
        private var height = 0

        fun resize(width: Int, height: Int) = apply {
            this.width = width
            this.height = height
        }

        fun start() {
            // The callback is also called on the image executor, not the main thread. It gets the
            // URL as its key and whether a bitmap came back.
            BackgroundExecutor.getImageExecutor().execute {
                val bitmap = loadBitmap(url, if (width > 0 && height > 0) Size(width, height) else null)
                callback.onBitmap(url, bitmap, bitmap != null)
            }
        }

        companion object {
            @JvmStatic fun load(url: String?, callback: FileCache.BitmapCallback) = Request(url, callback)
            @JvmStatic fun create(url: String?, callback: FileCache.BitmapCallback) = Request(url, callback)
        }
    }

    class BitmapRequest(url: String?, callback: FileCache.BitmapCallback) : Request(url, callback) {
        companion object {
            @JvmStatic fun load(url: String?, callback: FileCache.BitmapCallback) = BitmapRequest(url, callback)
        }
    }

    companion object {
        private const val TAG = "ImageLoader"

        /**
         * Read on each use, so the companion's helpers work with the application context rather
         * than a screen's.
         */
        private val context: Context get() = Controller.getAppContext()

        @JvmStatic fun load(view: ImageView, url: String?) = ImageRequest(view, url)

        @JvmStatic fun from(view: ImageView, url: String?) = ImageRequest(view, url)

        /** Blocks while the bitmap loads; null when it can't be had. */
        @JvmStatic
        fun loadBitmap(url: String?): Bitmap? = loadBitmap(url, null)

        /**
         * Blocks on Glide's future, and a null size loads at SIZE_ORIGINAL. Any failure, including
         * the one get() raises when called on the main thread, is logged and becomes null.
         */
        @JvmStatic
        fun loadBitmap(url: Any?, size: Size?): Bitmap? = try {
            Glide.with(context).asBitmap().load(url)
                .submit(size?.width ?: Target.SIZE_ORIGINAL, size?.height ?: Target.SIZE_ORIGINAL).get()
        } catch (e: Exception) {
            AppLog.warn(TAG, "No bitmap for $url: $e")
            null
        }

        /**
         * Runs the blocking load on the image executor and calls the listener there, with null on
         * failure.
         */
        @JvmStatic
        fun loadBitmap(url: String?, listener: BitmapListener) =
            BackgroundExecutor.getImageExecutor().execute { listener.onBitmap(loadBitmap(url)) }

        @JvmStatic
        fun loadImage(url: String?, listener: BitmapListener) = loadBitmap(url, listener)

        /** The memory a drawable's pixels take. */
        @JvmStatic
        fun getByteCount(drawable: Drawable): Long =
            (drawable as? BitmapDrawable)?.bitmap?.allocationByteCount?.toLong()
                ?: drawable.intrinsicWidth.coerceAtLeast(1).toLong() * drawable.intrinsicHeight.coerceAtLeast(1) * 4

        @JvmStatic
        fun toDrawable(context: Context, bitmap: Bitmap): Drawable = BitmapDrawable(context.resources, bitmap)

        /** A blurred copy: the bitmap scaled down by the radius and back up; the key is not kept. */
        @JvmStatic
        fun blur(context: Context, bitmap: Bitmap, key: String?, radius: Int): Bitmap {
            // A radius below one becomes one, which keeps the size. Example: a 400x300 bitmap with
            // radius 8 shrinks to 50x37 by integer division, and filtered scaling stretches it
            // back to 400x300, smearing detail.
            val scale = radius.coerceAtLeast(1)
            val small = Bitmap.createScaledBitmap(bitmap, (bitmap.width / scale).coerceAtLeast(1),
                (bitmap.height / scale).coerceAtLeast(1), true)
            return Bitmap.createScaledBitmap(small, bitmap.width, bitmap.height, true)
        }

        @JvmStatic
        fun blur(context: Context, bitmap: Bitmap, key: Uri?, radius: Int) = blur(context, bitmap, key?.toString(), radius)

        /** The code as a QR code of the given size, or null when none can be made. */
        @JvmStatic
        fun createDrawable(code: String?, width: Int, height: Int): Drawable? =
            QrCodeGenerator(width, height, "QR_CODE", code).generate()?.let { toDrawable(context, it) }

        /**
         * Only memory caches are cleared, FileCache's and Glide's; Glide's clearMemory must run on
         * the main thread.
         */
        @JvmStatic
        fun clearCache() {
            FileCache.getInstance().clearMemory()
            Glide.get(context).clearMemory()
        }

        /**
         * The picked image comes back to the fragment's onActivityResult under requestCode.
         */
        @JvmStatic
        fun pickFromGallery(fragment: Fragment, requestCode: Int) =
            fragment.startActivityForResult(Intent(Intent.ACTION_PICK).setType("image/*"), requestCode)

        @JvmStatic
        fun startGalleryPick(fragment: Fragment, requestCode: Int) = pickFromGallery(fragment, requestCode)

        /**
         * Accepts any MIME type, limited to content that can be opened as a stream.
         */
        @JvmStatic
        fun startFilePicker(fragment: Fragment, requestCode: Int) = fragment.startActivityForResult(
            Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*"), requestCode)

        /** The file path of a file URI, or null for content the app reads through a resolver. */
        @JvmStatic
        fun getPath(uri: Uri?): String? = if (uri?.scheme == "file") uri.path else null

        @JvmStatic
        fun getFilePathFromUri(uri: Uri?) = getPath(uri)

        @JvmStatic
        fun defaultOptions() = BitmapFactory.Options()

        @JvmStatic
        fun decodeFile(file: File?): Bitmap? = file?.let { decodeFile(it.path, defaultOptions()) }

        /**
         * A file that BitmapFactory cannot decode yields null.
         */
        @JvmStatic
        fun decodeFile(path: String?, options: BitmapFactory.Options?): Bitmap? = BitmapFactory.decodeFile(path, options)

        @JvmStatic
        fun loadBitmapFromFile(file: File?) = decodeFile(file)

        @JvmStatic
        fun decodeUri(uri: Uri?): Bitmap? = uri?.let {
            // use closes the stream after decoding. A null stream or undecodable data gives null,
            // but openInputStream throws when the content can't be found.
            context.contentResolver.openInputStream(it)?.use { input -> BitmapFactory.decodeStream(input) }
        }

        @JvmStatic
        fun loadBitmapFromUri(uri: Uri?) = decodeUri(uri)

        /** Saves the bitmap as a JPEG in the app's cache and gives its path. */
        @JvmStatic
        fun saveBitmap(bitmap: Bitmap?): String? = bitmap?.let {
            // Each call makes a new, uniquely named temp file in the cache folder and writes it at
            // JPEG quality 90 of 100; a null bitmap returns null before any file is made.
            val file = File.createTempFile("image", ".jpg", context.cacheDir)
            FileOutputStream(file).use { out -> it.compress(Bitmap.CompressFormat.JPEG, 90, out) }
            file.path
        }

        @JvmStatic
        fun saveBitmapToCache(bitmap: Bitmap?) = saveBitmap(bitmap)

        /** Turns a camera picture a quarter turn. */
        @JvmStatic
        fun fixOrientation(bitmap: Bitmap): Bitmap =
            Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, Matrix().apply { postRotate(90f) }, true)

        @JvmStatic
        fun createCaptureIntent(context: Context, title: String?): CaptureResult {
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // When no app can take pictures, no file is made and title comes back as the error
            // text.
            if (intent.resolveActivity(context.packageManager) == null) return CaptureResult(null, null, title)
            // The file is made before the camera starts, and its URI goes in EXTRA_OUTPUT so the
            // camera writes the full picture there; the caller keeps file to read it afterwards.
            val file = File.createTempFile("capture", ".jpg", context.cacheDir)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, AppUtil.getFileUri(context, file))
            return CaptureResult(Intent.createChooser(intent, title), file, null)
        }

        @JvmStatic
        fun createCameraIntent(context: Context, title: String?) = createCaptureIntent(context, title)

        @JvmStatic
        fun createCameraRequest(context: Context, title: String?) =
            createCaptureIntent(context, title).let { CameraRequest(it.intent, it.file, it.error) }

        /**
         * Both sizes are in pixels from the current display metrics, so they change with rotation.
         */
        @JvmStatic
        fun getScreenWidth(context: Context) = context.resources.displayMetrics.widthPixels

        @JvmStatic
        fun getScreenHeight(context: Context) = context.resources.displayMetrics.heightPixels
    }
}
