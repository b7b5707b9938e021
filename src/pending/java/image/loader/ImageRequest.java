package image.loader;

import android.content.Context;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.urbanairship.util.h_2;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.concurrent.Executor;

import tasks.CancelableTask;
import tasks.TaskExecutors;

/**
 * Internal image request for fetching images off the UI thread and
 * assigning them to an ImageView.
 *
 */
abstract class ImageRequest {

    /**
     * Executor that fetches the bitmap off the main thread.
     */
    private final Executor executor = TaskExecutors.getExecutor();

    /**
     * Cancelable job for this request.
     */
    private final CancelableTask job = new CancelableTask();

    /**
     * This loader's cache.
     */
    private final BitmapCache cache;

    /**
     * The context.
     */
    private final Context context;

    /**
     * This request's image options.
     */
    private final ImageOptions options;

    /**
     * The view being loaded.
     */
    private final WeakReference<ImageView> imageViewRef;

    /**
     * The view's pre-draw listener.
     */
    private ViewTreeObserver.OnPreDrawListener preDrawListener;

    /**
     * The request width.
     */
    private int requestWidth;

    /**
     * The request height.
     */
    private int requestHeight;

    /**
     * Default Constructor.
     *
     * @param context The context.
     * @param imageView The image's view.
     * @param options The image options.
     */
    ImageRequest(Context context, BitmapCache cache, ImageView imageView, ImageOptions options) {
        this.context = context;
        this.cache = cache;
        this.options = options;
        this.imageViewRef = new WeakReference<>(imageView);
    }

    /**
     * Called when the request for the image view is finished.
     *
     * @param imageView The image view.
     */
    abstract void onImageReady(ImageView imageView);

    /**
     * Shows the drawable and applies the request's options.
     *
     * @param drawable The drawable to show
     */
    final void showDrawable(Drawable drawable) {
        ImageView imageView = imageViewRef.get();
        if (drawable == null || imageView == null) {
            return;
        }

        // Fade in from a transparent color
        ColorDrawable colorDrawable = new ColorDrawable(
                androidx.core.content.ContextCompat.getColor(context, android.R.color.transparent)
        );
        TransitionDrawable transitionDrawable = new TransitionDrawable(
                new Drawable[]{ colorDrawable, drawable }
        );

        // Set the transition drawable to the Imageview
        imageView.setImageDrawable(transitionDrawable);

        // Start the transition
        transitionDrawable.startTransition(200);

        // Image is animated. Start running it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && drawable instanceof AnimatedImageDrawable) {
            ((AnimatedImageDrawable) drawable).start();
        }
    }

    /**
     * Fetches the bitmap
     *
     * @return The bitmap drawable.
     * @throws IOException If the image could not be fetched.
     */
    final Drawable fetchBitmap() throws IOException {

        // Runs on the executor thread before every fetch, so cache trimming happens off the main
        // thread.
        cache.trim();

        // Check if the view is still there
        if (imageViewRef.get() == null) {
            return null;
        }

        // Make sure we have a url
        String url = options.getUrl();
        if (url == null) {
            return null;
        }

        // Maximum size requested in the options
        int scaleToWidth = options.getWidth();
        int scaleToHeight = options.getHeight();

        // Both the measured view size and the optional max size from the options are passed; the
        // options size stays -1 unless the builder's size was set.
        h_2.b_2 result = h_2.j(
                context, new URL(options.getUrl()),
                requestWidth, requestHeight,
                scaleToWidth, scaleToHeight);

        // If nothing is returned then just return null
        if (result == null) {
            return null;
        }

        // Put the result in the cache
        cache.put(cacheKey(), result.a, result.b);

        return result.a;
    }

    /**
     * Returns the request's cache key.
     */
    private String cacheKey() {
        if (options.getUrl() == null) {
            return "";
        } else {
            // Cache key combines url and measured view size, e.g. a url at 120x80 gives
            // "<url>,size(120x80)", so the same image at another size is a separate entry.
            return options.getUrl() + ",size(" + requestWidth + "x" + requestHeight + ")";
        }
    }

    /**
     * Cancels the image loading task.
     */
    void cancel() {
        ImageView imageView = imageViewRef.get();

        // The view reference is cleared only when a pre-draw listener was registered; a request
        // already on the executor still holds the view strongly in its FetchTask.
        if (imageView != null && preDrawListener != null) {
            imageView.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
            imageViewRef.clear();
        }

        job.cancel();
    }

    /**
     * Loads the bitmap and assigns it to the view.
     */
    void load() {
        if (job.isCancelled()) {
            return;
        }

        final ImageView imageView = imageViewRef.get();
        if (imageView == null) {
            onImageReady(null);
            return;
        }

        requestWidth = imageView.getWidth();
        requestHeight = imageView.getHeight();

        // Only when both sides are zero is the view treated as unmeasured; one zero side still
        // proceeds with that size.
        if (requestWidth == 0 && requestHeight == 0) {
            // If the view has not been measured wait for the view
            // to be drawn so we can load an image according to its size.
            preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    ImageView imageView = imageViewRef.get();
                    if (imageView != null) {
                        imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                        // The listener was just removed, so a second zero-size measure ends the
                        // request through onImageReady instead of waiting again.
                        if (imageView.getViewTreeObserver().isAlive()) {
                            if (imageView.getHeight() == 0 && imageView.getWidth() == 0) {
                                onImageReady(imageView);
                            } else {
                                // Re-enters load() now that the view has a size; a cancel in
                                // between is caught by the job check at the top.
                                load();
                            }
                        }
                    }

                    return true;
                }
            };

            imageView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
            return;
        }

        // If we have a cached image, use it.
        Drawable cached = cache.get(cacheKey());
        // A cache hit is set directly, without the fade transition used for fetched images.
        if (cached != null) {
            imageView.setImageDrawable(cached);
            onImageReady(imageView);
            return;
        }

        if (options.getPlaceholderResId() != 0) {
            imageView.setImageResource(options.getPlaceholderResId());
        } else {
            imageView.setImageDrawable(null);
        }

        // The FetchTask holds the view strongly so onImageReady receives it even if the weak
        // reference has been cleared.
        executor.execute(new FetchTask(this, imageView));
    }

    /**
     * Runnable for fetching the image off the main thread.
     *
     */
    class FetchTask implements Runnable {

        final ImageRequest request;
        final ImageView view;

        FetchTask(ImageRequest request, ImageView view) {
            this.request = request;
            this.view = view;
        }

        @Override
        public void run() {
            // Checked again off the main thread because cancel() may run between scheduling and
            // execution.
            if (request.job.isCancelled()) {
                return;
            }

            try {
                Drawable drawable = request.fetchBitmap();

                // A null drawable ends the request silently: onImageReady is never called, so the
                // map entry and callback remain untouched.
                if (drawable != null) {
                    request.job.post(new DisplayTask(this, drawable));
                    request.job.run();
                }
            } catch (IOException e) {
                com.urbanairship.e_2.b(e, "Unable to fetch bitmap");
            }
        }

        /**
         * Runnable for displaying the image on the main thread.
         *
         */
        class DisplayTask implements Runnable {

            final FetchTask fetchTask;
            final Drawable drawable;

            DisplayTask(FetchTask fetchTask, Drawable drawable) {
                this.fetchTask = fetchTask;
                this.drawable = drawable;
            }

            @Override
            public void run() {
                // Cancellation is checked once more on display so a view reused for another
                // request is not overwritten by a stale image.
                if (fetchTask.request.job.isCancelled()) {
                    return;
                }

                fetchTask.request.showDrawable(drawable);
                fetchTask.request.onImageReady(fetchTask.view);
            }
        }
    }
}
