/*
 * Uploads an image file to the server's image upload endpoint. upload() signs the device uuid and
 * product id with HMAC-SHA256, shrinks and recompresses the file in place with limits from theme
 * resources, optionally adds the sync token as a query parameter, and enqueues the request. The
 * response arrives asynchronously in notifyResult(), which hands the callback either the parsed
 * small and large pictures or an error message.
 */
package app.events;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.ProductCore;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.ThemeResources;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import app.config.AppConfig;
import app.config.ServerUrls;

import app.res2.ConfigKeys;
import app.res2.IntResIds;
import app.res2.StringRes;

import app.sync.ApiRequest;
import app.sync.SyncPrefs;

import app.util.AppLog;
import app.util.ValueUtil;

import org.json.JSONObject;

public class ImageUploader {

    public interface UploadCallback {
        void onSuccess(PictureInfo picture, PictureInfo picture_big);

        void onError(String error);
    }

    private static void notifyResult(UploadCallback callback, boolean success, ApiRequest request, JSONObject object) {
        // A failed request or missing JSON counts as an error; the server's "error" field is the
        // message when present, otherwise the app's generic upload failure text.
        if (!success || object == null) {
            final String error = Controller.getAppContext().getString(StringRes.imageUploadFailed);
            String message = error;
            if (object != null) {
                message = object.optString("error", error);
            }
            AppLog.verbose("ImageUploadRequestBuild", message);
            if (callback != null) {
                callback.onError(message);
            }
        } else {
            // Either picture may be absent from the response, in which case null is passed for it.
            JSONObject bigPic = object.optJSONObject("picture_big");
            PictureInfo big = null;
            if (bigPic != null) {
                big = new PictureInfo(bigPic);
            }

            JSONObject smallPic = object.optJSONObject("picture");
            PictureInfo small = null;
            if (smallPic != null) {
                small = new PictureInfo(smallPic);
            }
            if (callback != null) {
                callback.onSuccess(small, big);
            }
        }
    }

    private File compressImage(File sourceFile, float target, double compression) {
        Bitmap bitmap = BitmapFactory.decodeFile(sourceFile.getAbsolutePath());
        // The smaller of the two ratios fits the image inside a target-by-target square: a
        // 4000x3000 image with target 1024 gets scale 0.256 and becomes 1024x768, and a 500x400
        // one gets 2.048 and is enlarged to 1024x819.
        float scale = target / (float) bitmap.getWidth();

        float max = target / (float) bitmap.getHeight();
        scale = Math.min(scale, max);

        int scaledWidth = Math.round(scale * bitmap.getWidth());
        int scaledHeight = Math.round(scale * bitmap.getHeight());

        bitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, false);
        // The result overwrites the source file as a JPEG; a compression of 0.8 becomes quality
        // 80. A write error is only logged and the file is still returned.
        try (OutputStream out = new FileOutputStream(sourceFile)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, (int) (compression * 100), out);
            out.flush();
        } catch (Exception e) {
            AppLog.verboseWithError("ImageUploadRequestBuild", "Error writing bitmap", e);
        }
        return sourceFile;
    }

    public void upload(File sourceFile, String uuid, UploadCallback callback) {
        String pid = ProductCore.getInstance().getComponent(AppInfoProvider.class).getAppInfo().getPid();
        String hash = null;
        try {
            hash = ValueUtil.hmac("HMAC_SECRET_PLACEHOLDER", uuid + ":" + pid, "HmacSHA256");
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            AppLog.verbose("ImageUploadRequestBuild", "Error generating HMAC key: " + e.getMessage());
        }

        double compression = ThemeResources.getFloatRes("psn_post_image_compression_quality", ConfigKeys.imageCompressionQuality);
        float size = ThemeResources.getIntegerRes("psn_post_image_max_size", IntResIds.imageMaxSize);
        sourceFile = compressImage(sourceFile, size, compression);

        Uri uri = Uri.parse(ServerUrls.getImageUploadUrl());

        Uri.Builder builder = uri.buildUpon();
        // The token is appended only when the config flag is on; otherwise the URL is used
        // unchanged.
        if (AppConfig.isImageUploadAuthTokenSent()) {
            builder.appendQueryParameter("token", SyncPrefs.getPref("Sync_token", ""));
            uri = builder.build();
        }

        ApiRequest.create(Controller.getAppContext(), uri.toString())
                .withHeader("X-EB-PID", pid)
                .withHeader("X-UUID", uuid)
                .withHeader("X-EB-Authorization", hash)
                .asPng()
                .withFile(sourceFile)
                .withObjectHandler((success, request, json) -> notifyResult(callback, success, request, json))
                .enqueue();
    }
}
