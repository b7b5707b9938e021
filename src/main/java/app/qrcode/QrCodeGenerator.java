/*
 * Renders content as a barcode bitmap with ZXing. The constructor fixes the pixel width from the
 * screen's shorter side and a configured percentage, and derives the height from the requested
 * height/width ratio. It also resolves the format name to a BarcodeFormat. generate then encodes
 * and paints each module pixel by pixel.
 */
package app.qrcode;

import android.content.res.Resources;
import android.graphics.Bitmap;

import app.config.AppConfig;

import app.util.AppLog;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;

import java.util.Locale;

import com.google.zxing.common.BitMatrix;

public class QrCodeGenerator {
    private final String content;
    private BarcodeFormat format;
    private final int screenSize;
    private final int targetSize;

    public QrCodeGenerator(int width, int height, String format, String content) {
        // screenSize has to be set first, because scaleSize reads it.
        this.screenSize = screenSize();
        this.targetSize = scaleSize(width, height, this.screenSize);
        this.content = content;
        this.format = parseFormat(format);
    }

    // scales the base size by height / width when both are known
    private int scaleSize(int width, int height, int screenSize) {
        // For example, a base of 540 with width 200 and height 100 gives 540 * 0.5 = 270, while a
        // zero or negative side keeps 540.
        return width > 0 && height > 0 ? (int) (((double) screenSize) * (((double) height) / ((double) width))) : screenSize;
    }

    // percentage of the shorter screen side, 50% when no size is configured
    private int screenSize() {
        int width = Resources.getSystem().getDisplayMetrics().widthPixels;
        int height = Resources.getSystem().getDisplayMetrics().heightPixels;
        double shorterSide = width < height ? (double) width : (double) height;
        int qrCodeSize = AppConfig.getQrCodeSize();
        if (qrCodeSize <= 0) {
            qrCodeSize = 50;
        }
        // For example, a 1080x1920 display with no configured size gives 1080 * 50 / 100 = 540
        // pixels, truncated to int.
        return (int) (shorterSide * (((double) qrCodeSize) / 100.0d));
    }

    private BarcodeFormat parseFormat(String format) {
        if (format != null) {
            // Matching ignores case and underscores, so "qr_code", "QRCODE" and "QrCode" all
            // resolve to QR_CODE; null or unknown names give null.
            String normalizedFormat = format.toUpperCase(Locale.US).replace("_", "");
            for (BarcodeFormat value : BarcodeFormat.values()) {
                if (value.toString().replace("_", "").equals(normalizedFormat)) {
                    return value;
                }
            }
        }
        return null;
    }

    public Bitmap generate() {
        MultiFormatWriter writer = new MultiFormatWriter();
        Bitmap bitmap = null;
        try {
            // The requested width is screenSize and the requested height is targetSize.
            BitMatrix bitMatrix = writer.encode(this.content, this.format, this.screenSize, this.targetSize, null);
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    // Set modules become opaque black (0xFF000000) and clear ones opaque white
                    // (0xFFFFFFFF).
                    bitmap.setPixel(x, y, bitMatrix.get(x, y) ? -16777216 : -1);
                }
            }
        } catch (Exception e) {
            // Any exception is logged and swallowed, so the method returns null and callers must
            // accept a null bitmap.
            AppLog.debugWithError("Barcode", "generateQRCode", e);
        }
        return bitmap;
    }
}
