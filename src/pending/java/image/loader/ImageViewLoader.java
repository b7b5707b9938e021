package image.loader;

import android.content.Context;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Default {@link ImageLoader} for loading images
 * into {@link ImageView}s.
 * 
 */
public class ImageViewLoader implements ImageLoader {

    /**
     * Cache that stores a map of {@link ImageView} to {@link ImageRequest}.
     */
    private final Map<ImageView, ImageRequest> requests =
            new WeakHashMap<ImageView, ImageRequest>();

    /**
     * The loader's cache.
     */
    private final BitmapCache cache;

    /**
     * Default Constructor.
     *
     * @param context The context.
     */
    public ImageViewLoader(Context context) {
        this.cache = new BitmapCache(context);
    }

    /**
     * Cancels any previous request for this ImageView.
     *
     * @param imageView The image view.
     */
    private void cancelRequest(ImageView imageView) {
        if (imageView == null) {
            return;
        }

        // Removing before cancelling means a later completion of the old request finds no map
        // entry to clear.
        ImageRequest old = requests.remove(imageView);
        if (old != null) {
            old.cancel();
        }
    }

    @Override
    public void load(Context context, final ImageView imageView, final ImageOptions options) {
        cancelRequest(imageView);

        // The request reports completion through onImageReady, which drops its map entry and fires
        // the options callback, but only when a view is passed in.
        ImageRequest request = new ImageRequest(context, cache, imageView, options) {
            @Override
            void onImageReady(ImageView view) {
                if (view != null) {
                    requests.remove(view);

                    ImageLoader.Callback callback = options.getCallback();
                    if (callback != null) {
                        callback.onDone();
                    }
                }
            }
        };

        // The map holds one live request per view; it is weak-keyed, so a discarded view does not
        // keep its request alive.
        requests.put(imageView, request);
        request.load();
    }
}
