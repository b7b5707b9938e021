/*
 * Models one game action parsed from a JSON object, with optional nested child actions and
 * optional per-user progress, and carries it between Android components as a Parcelable. The JSON
 * constructor fills the fields and recurses into "children", passing the same default picture
 * down. The Parcel constructor restores the fields in the exact order writeToParcel writes them.
 * equals and hashCode cover all ten fields, children included, so two actions match only when
 * their whole subtrees match.
 */
package app.game;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameAction implements Parcelable {
    private String label;
    private String desc;
    private String pictureUrl;
    private String key;
    private Boolean visible;

    private Integer value;
    private Integer maxUses;
    private String type;

    private AchievementProgress user;
    private List<GameAction> children = new ArrayList<>();

    public List<GameAction> getChildren() {
        return children;
    }

    /**
     * Returns null when there is no user progress or the action can be used exactly once.
     * Otherwise it returns the user's count, with "/max" added only for a limit above 1. Example:
     * count 2 with maxUses 5 gives "2/5", with maxUses null or 0 gives "2", and with maxUses 1
     * gives null.
     */
    public String getUsesText() {
        if (user != null && (maxUses == null || maxUses != 1)) {
            String usesText = user.getCount().toString();

            if (maxUses != null && maxUses > 1) {
                usesText += "/" + maxUses;
            }

            return usesText;
        }

        return null;
    }

    public String getDesc() {
        return desc;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof GameAction)) return false;

        GameAction that = (GameAction) o;

        return Objects.equals(label, that.label) &&
                Objects.equals(desc, that.desc) &&
                Objects.equals(pictureUrl, that.pictureUrl) &&
                Objects.equals(value, that.value) &&
                Objects.equals(maxUses, that.maxUses) &&
                Objects.equals(type, that.type) &&
                Objects.equals(user, that.user) &&
                Objects.equals(children, that.children) &&
                Objects.equals(visible, that.visible) &&
                Objects.equals(key, that.key);
    }

    public Integer getMaxUses() {
        return maxUses;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public String getKey() {
        return key;
    }

    public Integer getValue() {
        return value;
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, so equal actions hash alike; the children
        // list is hashed element by element through the whole subtree.
        return Objects.hash(label, desc, pictureUrl, value, maxUses, type, user, children, visible, key);
    }

    public AchievementProgress getUser() {
        return user;
    }

    /**
     * Returns the children that are visible
     */
    public ArrayList<GameAction> getVisibleChildren() {
        if (children == null) {
            return null;
        }

        // Returns a new list in the children's order, so a caller can change it without changing
        // this action.
        ArrayList<GameAction> visibleChildren = new ArrayList<>(children.size());
        for (GameAction child : children) {
            if (child.getVisible()) {
                visibleChildren.add(child);
            }
        }

        return visibleChildren;
    }

    public boolean hasUser() {
        return user != null;
    }

    public Boolean getVisible() {
        return visible;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.label);
        dest.writeString(this.desc);
        dest.writeString(this.pictureUrl);
        dest.writeString(this.type);
        dest.writeValue(this.value);
        dest.writeValue(this.maxUses);
        dest.writeParcelable(this.user, 0);
        dest.writeTypedList(this.children);
        dest.writeValue(this.visible);
        dest.writeString(this.key);
    }

    /**
     * Leaves every field null except children, which starts as an empty list.
     */
    public GameAction() {

    }

    public GameAction(JSONObject json, String defaultPictureUrl) {
        // optString gives an empty string, not null, when a key is missing, and visible defaults
        // to true.
        this.label = json.optString("label");
        this.desc = json.optString("desc");
        this.visible = json.optBoolean("visible", true);

        // value and maxUses stay null when their key is absent, and getUsesText treats null as no
        // limit.
        this.value = json.has("value")? json.optInt("value") : null;
        this.maxUses = json.has("max_uses")? json.optInt("max_uses") : null;
        this.key = json.optString("key", "");

        try {
            // Upper-cases the key with Locale.ROOT so it matches an enum constant name whatever
            // the device locale is. Any key that names no TrackingEvent constant falls back to
            // CODE.
            this.type = TrackingEvent.valueOf(this.key.toUpperCase(Locale.ROOT)).toString();
        } catch (IllegalArgumentException e) {
            this.type = TrackingEvent.CODE.toString();
        }

        if (json.has("user")) {
            this.user = new AchievementProgress(json.optJSONObject("user"));
        }

        // An action without user progress always shows the default picture and ignores any
        // picture_url in the JSON.
        if (this.user == null) {
            this.pictureUrl = defaultPictureUrl;
        } else {
            this.pictureUrl = json.optString("picture_url");
        }

        JSONArray childrenJson = json.optJSONArray("children");
        // Without a "children" array, the empty list from the field initializer is kept. Array
        // entries that are not objects are skipped.
        if (childrenJson != null) {
            this.children = new ArrayList<>(childrenJson.length());

            for (int i=0; i < childrenJson.length(); i++) {
                JSONObject childJson = childrenJson.optJSONObject(i);
                if (childJson != null) {
                    this.children.add(new GameAction(childJson, defaultPictureUrl));
                }
            }
        }
    }

    private GameAction(Parcel in) {
        this.label = in.readString();
        this.desc = in.readString();
        this.pictureUrl = in.readString();
        this.type = in.readString();
        this.value = (Integer) in.readValue(Integer.class.getClassLoader());
        this.maxUses = (Integer) in.readValue(Integer.class.getClassLoader());
        this.user = in.readParcelable(AchievementProgress.class.getClassLoader());
        // readTypedList fills the list made by the field initializer, which already exists when
        // this constructor body runs.
        in.readTypedList(this.children, CREATOR);
        this.visible = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.key = in.readString();
    }

    /**
     * Required by the Parcelable contract to rebuild instances, and also used above to read the
     * children.
     */
    public static final Parcelable.Creator<GameAction> CREATOR = new Parcelable.Creator<GameAction>() {
        @Override
        public GameAction createFromParcel(Parcel source) {
            return new GameAction(source);
        }

        @Override
        public GameAction[] newArray(int size) {
            return new GameAction[size];
        }
    };
}
