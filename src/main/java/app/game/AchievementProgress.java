/*
 * Holds one achievement's progress (unlock time, count and points), built from a JSON object and
 * passed between Android components as a Parcelable. writeToParcel and the private Parcel
 * constructor must keep the same field order: count, points, then the unlock time.
 */
package app.game;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.json.JSONObject;

import app.util.DateUtil;

public class AchievementProgress implements Parcelable {

    private Date unlockedAt;
    private Integer count;
    private Integer points;

    public Integer getCount() {
        return count;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.count);
        dest.writeValue(this.points);
        // writeLong cannot carry null, so a missing unlock time is written as -1, and the reading
        // constructor turns -1 back into null.
        dest.writeLong(this.unlockedAt != null ? this.unlockedAt.getTime() : -1);
    }

    public AchievementProgress(JSONObject json) {
        if (json.has("unlocked_timestamp")) {
            unlockedAt = DateUtil.DateValue.parseIso(json.optString("unlocked_timestamp")).getDate();
        }
        // Count and points stay null when their keys are absent, so callers can tell a missing
        // value from zero.
        count = json.has("count") ? json.optInt("count") : null;
        points = json.has("points") ? json.optInt("points") : null;
    }

    private AchievementProgress(Parcel in) {
        this.count = (Integer) in.readValue(Integer.class.getClassLoader());
        this.points = (Integer) in.readValue(Integer.class.getClassLoader());
        long unlockedAtMillis = in.readLong();
        this.unlockedAt = unlockedAtMillis == -1 ? null : new Date(unlockedAtMillis);
    }

    public static final Parcelable.Creator<AchievementProgress> CREATOR = new Parcelable.Creator<AchievementProgress>() {
        @Override
        public AchievementProgress createFromParcel(Parcel source) {
            return new AchievementProgress(source);
        }

        @Override
        public AchievementProgress[] newArray(int size) {
            return new AchievementProgress[size];
        }
    };
}
