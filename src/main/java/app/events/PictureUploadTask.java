/*
 * Uploads a local picture through ImageUploader, then sends the returned picture urls as a profile
 * update through AttendeeApi. setPath must be called before upload. The callback receives the
 * profile update's result, or false when the upload fails.
 */
package app.events;

import android.text.TextUtils;

import app.sync.AttendeeApi;
import app.ui.details.BooleanCallback;

import java.io.File;
import java.util.HashMap;
import java.util.UUID;

/**
 * upload a picture as profile
 */
public class PictureUploadTask {

    private String path;

    public PictureUploadTask() {

    }

    public void upload(final BooleanCallback callback) {

        // A fresh random UUID is passed along with every upload.
        final String uuid = UUID.randomUUID().toString();

        // A null or empty path gives no file, and upload then returns without calling the
        // callback.
        final File file = !TextUtils.isEmpty(path) ?
                new File(path) :
                null;

        if (file != null) {

            // upload
            new ImageUploader().upload(file, uuid, new ImageUploader.UploadCallback() {
                @Override
                public void onSuccess(PictureInfo avatar, PictureInfo thumbnail) {

                    // avatar maps to picture_url and thumbnail to picture_big_url; a null info
                    // leaves its key out, so an upload returning neither sends an empty map.
                    final HashMap<String, String> params = new HashMap<>();

                    if (avatar != null) {
                        params.put("picture_url", avatar.getUrl());
                    }

                    if (thumbnail != null) {
                        params.put("picture_big_url", thumbnail.getUrl());
                    }

                    // send
                    AttendeeApi.getInstance().sendProfileUpdate(params, null, callback);
                }

                @Override
                public void onError(String error) {

                    // A null callback is allowed; a failure then goes unreported.
                    if (callback != null) {
                        callback.onResult(false);
                    }

                }
            });

        }


    }

    /**
     * Sets the local path of the picture to upload.
     */
    public PictureUploadTask setPath(String path) {

        this.path = path;

        return this;
    }
}
