/*
 * Common base for game tabs: holds the label and key read from JSON and writes them first to a
 * Parcel. Subclasses supply the tab's fragment. They must call the super writeToParcel and Parcel
 * constructor before handling their own fields, so both sides keep the same order.
 */
package app.game;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;

public abstract class GameTab implements Parcelable {

    private String label;
    private String key;

    public String getLabel() {
        return label;
    }

    public String getKey() {
        return key;
    }

    public abstract Fragment createFragment();

    public GameTab(JSONObject json) {
        this.label = json.optString("label");
        this.key = json.optString("key");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.label);
        dest.writeString(this.key);
    }

    protected GameTab(Parcel in) {
        this.label = in.readString();
        this.key = in.readString();
    }
}
