/*
 * Posts a message through MessageManager. When the message has a link, the picture at that link is
 * uploaded first and the returned avatar and thumbnail are attached to the message. setModel must
 * be called before uploadAndSave.
 */
package app.events;

import android.text.TextUtils;

import app.sync.MessageManager;
import com.selbero.azimov.model.Message2;

import java.io.File;

public class ScreenPictureUploader  {

    private Message2 model;

    public ScreenPictureUploader() {
    }

    /**
     * Uploads the linked picture, if any, then posts the message.
     */
    public void uploadAndSave() {

        // The link is taken as a local file path and uploaded under the message's own uuid.
        if (!TextUtils.isEmpty(model.getLink())) {

            final File file = new File(
                    model.getLink());

            new ImageUploader().upload(file, model.getUuid(), new ImageUploader.UploadCallback() {
                @Override
                public void onSuccess(PictureInfo avatar, PictureInfo thumbnail) {

                    if (thumbnail != null) {
                        model.setThumbnail(thumbnail);
                    }

                    if (avatar != null) {
                        model.setAvatar(avatar);
                    }

                    MessageManager.getInstance().postMessage(model);
                }

                // A failed upload posts nothing.
                @Override
                public void onError(String error) {

                }
            });

        } else {
            MessageManager.getInstance().postMessage(model);
        }

    }

    public ScreenPictureUploader setModel(Message2 model) {
        this.model = model;
        return this;
    }
}
