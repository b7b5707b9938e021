/*
 * Holds an image's url, width and height, read from a JSON object and written back to one.
 */
package app.events;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppLog;

/**
 * represents an image
 */
public class PictureInfo {

    private static final String TAG = "pr.c0";

    String url;
    int width;
    int height;

    public PictureInfo(JSONObject model) {

        // Keys are read in the order url, height, width; a missing or mistyped key is logged and
        // stops the reading, leaving later fields at null or 0.
        try {

            url = model.getString("url");
            height = model.getInt("height");
            width = model.getInt("width");

        } catch (JSONException e) {
            AppLog.verboseWithError(TAG, "error creating picture", e);
        }

    }

    public String getUrl() {
        return url;
    }

    public JSONObject toJson() {

        JSONObject out = null;

        try {

            // The object is created before the puts, so on a JSONException the partly filled
            // object is returned.
            out = new JSONObject();

            out.put("url", url);
            out.put("height", height);
            out.put("width", width);
        } catch (JSONException e) {
            AppLog.verboseWithError(TAG, "error creating picture json", e);
        }

        return out;
    }
}
