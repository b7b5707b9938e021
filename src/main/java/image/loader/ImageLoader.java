package image.loader;

import android.content.Context;
import android.widget.ImageView;

/**
 * Interface for loading an image into an {@link ImageView}.
 * 
 */
public interface ImageLoader {

    /**
     * Loads an image into an image view.
     */
    public void load(Context context, ImageView imageView, ImageOptions options);

    /**
     * Callback for image loading.
     *
     */
    public interface Callback {
        /**
         * Called when the image request finishes.
         */
        public void onDone();
    }
}
