/*
 * Game tab holding a list of attendee ids, built from server JSON or restored from a Parcel, whose
 * page is a MyNetworkFragment built around this tab.
 */
package app.game;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import app.util.AppUtil;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Game tab that carries the ids of attendees.
 */
public class AttendeesGameAction extends GameTab {

    @Override
    public Fragment createFragment() {
        return MyNetworkFragment.newInstance(this);
    }

    /**
     * Stays null when the JSON has no "attendees" array; a null list is written to the Parcel and
     * read back as null.
     */
    private ArrayList<Integer> attendees;

    public ArrayList<Integer> getAttendees() {
        return attendees;
    }

    /**
     * Writes the base fields before the list, and the Parcel constructor reads them in the same
     * order, so both sides must change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeSerializable(attendees);
    }

    public AttendeesGameAction(JSONObject json) {
        super(json);

        JSONArray jsonAttendees = json.optJSONArray("attendees");
        if (jsonAttendees != null) {
            attendees = AppUtil.parseIntArray(jsonAttendees);
        }
    }

    private AttendeesGameAction(Parcel in) {
        super(in);

        attendees = (ArrayList<Integer>) in.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<AttendeesGameAction> CREATOR = new Parcelable.Creator<AttendeesGameAction>() {
        public AttendeesGameAction createFromParcel(Parcel in) {
            return new AttendeesGameAction(in);
        }

        public AttendeesGameAction[] newArray(int size) {
            return new AttendeesGameAction[size];
        }
    };
}
