package image.loader;

/**
 * Image options for the image loader.
 * 
 */
public final class ImageOptions {
    /**
     * All fields are copied from the builder at build time, so later builder changes do not affect
     * built options.
     */
    private final String url;
    private final int placeholderResId;
    private final ImageLoader.Callback callback;
    private final int width;
    private final int height;

    /**
     * Creates a new builder.
     *
     * @return The new builder.
     */
    public static Builder newBuilder(String url) {
        return new Builder(url);
    }

    /**
     * Gets the callback.
     *
     * @return The image load callback
     */
    public ImageLoader.Callback getCallback() {
        return callback;
    }

    /**
     * Gets the placeholder image resource id
     *
     * @return the placeholderResId
     */
    public int getPlaceholderResId() {
        return placeholderResId;
    }

    /**
     * The image url.
     */
    public String getUrl() {
        return url;
    }

    /**
     * The image max width.
     */
    public int getWidth() {
        return width;
    }

    /**
     * The image max height.
     */
    public int getHeight() {
        return height;
    }

    /**
     * Default constructor.
     *
     * @param builder The options builder.
     */
    private ImageOptions(Builder builder) {
        this.url = builder.url;
        this.placeholderResId = builder.placeholderResId;
        this.callback = builder.callback;
        this.width = builder.width;
        this.height = builder.height;
    }

    /**
     * Builder class that builds an image options.
     *
     */
    public static final class Builder {
        private final String url;
        /**
         * Zero means no placeholder, in which case the view is cleared to an empty drawable while
         * the image loads.
         */
        private int placeholderResId;
        /**
         * No setter assigns this field, so options from this builder always have a null callback.
         */
        private ImageLoader.Callback callback;
        /**
         * -1 marks no maximum size; it is passed through unchanged to the fetch when size() is
         * never called.
         */
        private int width = -1;
        private int height = -1;

        /**
         * Builds the image options.
         */
        public ImageOptions build() {
            return new ImageOptions(this);
        }

        /**
         * Sets the max size of the image.
         *
         * @param width The max width.
         * @param height The max height.
         * @return The builder.
         */
        public Builder size(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /**
         * Specifies a placeholder image resource id to display
         * when a new image is loaded.
         *
         * @return The builder.
         */
        public Builder placeholder(int drawableId) {
            this.placeholderResId = drawableId;
            return this;
        }

        /**
         * Default Constructor.
         */
        private Builder(String url) {
            this.url = url;
        }
    }
}
