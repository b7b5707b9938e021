package maps;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

/**
 * The icons of map markers: a bitmap, a drawable resource or the map's default pin.
 */
public final class MarkerIcons {

    private MarkerIcons() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    public static BitmapDescriptor fromResource(int resId) {
        return BitmapDescriptorFactory.fromResource(resId);
    }

    public static BitmapDescriptor defaultMarker() {
        return BitmapDescriptorFactory.defaultMarker();
    }

    /** The default pin, under the name the venue loader uses. */
    public static BitmapDescriptor defaultIcon() {
        return defaultMarker();
    }
}
