/*
 * Adapts Glide's decode options to Android's ImageDecoder: decode reads the format, downsample
 * strategy, hardware flag and preferred color space, then hands the source to the subclass's
 * decodeWith together with a header listener. ImageDecoder calls that listener once the image's
 * size and color space are known, and the listener sets the allocator, memory policy,
 * partial-image handling, target size and color space before the pixels are decoded.
 */
package app.image;

import android.annotation.SuppressLint;
import android.graphics.ColorSpace;
import android.graphics.ImageDecoder;
import android.os.Build;
import android.util.Log;
import android.util.Size;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.PreferredColorSpace;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.resource.bitmap.Downsampler;
import com.bumptech.glide.load.resource.bitmap.HardwareConfigState;

import java.io.IOException;

/**
 * Decodes an {@link android.graphics.ImageDecoder.Source} into a resource of type {@code T}.
 */
public abstract class ImageSourceDecoder<T> implements ResourceDecoder<ImageDecoder.Source, T> {

    final HardwareConfigState hardwareConfig = HardwareConfigState.getInstance();

    @Override
    public final boolean handles(ImageDecoder.Source source, Options options) {
        // Claims every source, so Glide tries this decoder for any ImageDecoder.Source it is
        // registered for.
        return true;
    }

    @Override
    public final Resource<T> decode(ImageDecoder.Source source, int width, int height, Options decodeOptions) throws IOException {
        final DecodeFormat decodeFormat = decodeOptions.get(Downsampler.DECODE_FORMAT);
        final DownsampleStrategy downsampleStrategy = decodeOptions.get(DownsampleStrategy.OPTION);
        // A missing flag counts as false instead of failing when unboxed.
        final boolean allowHardwareConfig = decodeOptions.get(Downsampler.ALLOW_HARDWARE_CONFIG) != null
                && decodeOptions.get(Downsampler.ALLOW_HARDWARE_CONFIG);
        final PreferredColorSpace preferredColorSpace = decodeOptions.get(Downsampler.PREFERRED_COLOR_SPACE);

        return decodeWith(source, width, height, new ImageDecoder.OnHeaderDecodedListener() {
            @Override
            @SuppressLint("Override")
            public void onHeaderDecoded(ImageDecoder decoder, ImageDecoder.ImageInfo info, ImageDecoder.Source source) {
                // The hardware decision uses the requested width and height, not the image's own
                // size.
                if (hardwareConfig.isHardwareConfigAllowed(width, height, allowHardwareConfig, false)) {
                    decoder.setAllocator(ImageDecoder.ALLOCATOR_HARDWARE);
                } else {
                    decoder.setAllocator(ImageDecoder.ALLOCATOR_SOFTWARE);
                }

                // Only PREFER_RGB_565 asks for the low-RAM policy; other formats keep
                // ImageDecoder's default policy.
                if (decodeFormat == DecodeFormat.PREFER_RGB_565) {
                    decoder.setMemorySizePolicy(ImageDecoder.MEMORY_POLICY_LOW_RAM);
                }

                // Returning false makes ImageDecoder abort on a truncated or corrupt image and
                // throw, instead of returning a partly filled bitmap.
                decoder.setOnPartialImageListener(new ImageDecoder.OnPartialImageListener() {
                    @Override
                    public boolean onPartialImage(ImageDecoder.DecodeException e) {
                        // return true to continue, false to interrupt
                        return false;
                    }
                });

                final Size downsampleSize = info.getSize();

                // Integer.MIN_VALUE requests the original size
                int targetWidth = width == Integer.MIN_VALUE ? downsampleSize.getWidth() : width;
                int targetHeight = height == Integer.MIN_VALUE ? downsampleSize.getHeight() : height;

                // The strategy compares the source and target sizes to choose a scale. Example: a
                // 4000x3000 image with a factor of 0.25 is decoded at 1000x750, each product
                // rounded to the nearest pixel.
                float scaleFactor = downsampleStrategy.getScaleFactor(
                        downsampleSize.getWidth(), downsampleSize.getHeight(), targetWidth, targetHeight);

                int resizeWidth = Math.round(downsampleSize.getWidth() * scaleFactor);
                int resizeHeight = Math.round(downsampleSize.getHeight() * scaleFactor);

                // The check skips building the message when verbose logging is off for this tag.
                if (Log.isLoggable("ImageDecoder", Log.VERBOSE)) {
                    Log.v("ImageDecoder", "Resizing from [" + downsampleSize.getWidth() + "x" + downsampleSize.getHeight() + "] to [" + resizeWidth + "x" + resizeHeight + "] scaleFactor: " + scaleFactor);
                }

                decoder.setTargetSize(resizeWidth, resizeHeight);

                // Setting the target color space is only supported after API 26.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // Display P3 is chosen only when it was requested and the source reports a
                    // wide-gamut color space; every other case decodes to sRGB.
                    ColorSpace targetColorSpace = ColorSpace.get(
                            preferredColorSpace == PreferredColorSpace.DISPLAY_P3
                                    && info.getColorSpace() != null
                                    && info.getColorSpace().isWideGamut()
                                    ? ColorSpace.Named.DISPLAY_P3
                                    : ColorSpace.Named.SRGB);

                    decoder.setTargetColorSpace(targetColorSpace);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // On API 26 and 27 the target is always sRGB.
                    ColorSpace targetColorSpace = ColorSpace.get(ColorSpace.Named.SRGB);

                    decoder.setTargetColorSpace(targetColorSpace);
                }
            }
        });
    }

    /**
     * Subclasses run the actual decode of the source, pass the listener so the settings above take
     * effect, and wrap the result as a Resource.
     */
    protected abstract Resource<T> decodeWith(ImageDecoder.Source source, int width, int height, ImageDecoder.OnHeaderDecodedListener listener) throws IOException;
}
