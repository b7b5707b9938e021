/*
 * Game tab that carries one code string, read from the JSON "code" field, and opens a
 * MyCodeFragment for itself. In a parcel, the base label and key come first, then the code, and
 * the Parcel constructor reads them back in that order.
 */
package app.game;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;

public class MyCodeTab extends GameTab {

    private String code;

    @Override
    public Fragment createFragment() {
        // The fragment receives this tab through its arguments bundle.
        return MyCodeFragment.newInstance(this);
    }

    public String getCode() {
        return code;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.code);
    }

    public MyCodeTab(JSONObject json) {
        super(json);
        code = json.optString("code");
    }

    private MyCodeTab(Parcel in) {
        super(in);
        this.code = in.readString();
    }

    public static final Parcelable.Creator<MyCodeTab> CREATOR = new Parcelable.Creator<MyCodeTab>() {
        @Override
        public MyCodeTab createFromParcel(Parcel source) {
            return new MyCodeTab(source);
        }

        @Override
        public MyCodeTab[] newArray(int size) {
            return new MyCodeTab[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
