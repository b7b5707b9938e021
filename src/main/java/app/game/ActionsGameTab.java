/*
 * Builds a game tab of actions from JSON. It keeps a display list of only the visible top-level
 * actions, and a key lookup that also holds hidden actions and each action's direct children. Both
 * are written to and restored from a Parcel, and the tab opens as a GameActionsFragment.
 */
package app.game;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActionsGameTab extends GameTab {

    /**
     * Starts as an empty list, so a tab with no "actions" array, or one being read from a parcel,
     * still has a list.
     */
    private ArrayList<GameAction> actions = new ArrayList<>();
    /**
     * Finds any action by key, visible or not, including first-level children. A later entry with
     * an existing key replaces the earlier one.
     */
    private Map<String, GameAction> actionsByKey;

    @Override
    public Fragment createFragment() {
        return GameActionsFragment.newInstance(this);
    }

    public Map<String, GameAction> getActionsByKey() {
        return actionsByKey;
    }

    public ArrayList<GameAction> getActions() {
        return actions;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.actions);
        // Keys and values are written as two parallel lists taken from the same map, in matching
        // iteration order, so the reading constructor can pair them again by index.
        dest.writeStringList(new ArrayList<>(this.actionsByKey.keySet()));
        dest.writeTypedList(new ArrayList<>(this.actionsByKey.values()));
    }

    public ActionsGameTab(JSONObject json) {
        super(json);
        JSONArray actions = json.optJSONArray("actions");
        String lockedPictureUrl = json.optString("locked_picture_url");

        if (actions != null) {
            this.actions = new ArrayList<>(actions.length());
            this.actionsByKey = new HashMap<>(actions.length());
            for (int i = 0; i < actions.length(); i++) {
                JSONObject action = actions.optJSONObject(i);
                if (action != null) {
                    GameAction gameAction = new GameAction(action, lockedPictureUrl);
                    // Hidden actions stay out of the display list but still go into the key lookup
                    // below.
                    if (gameAction.getVisible()) {
                        this.actions.add(gameAction);
                    }
                    this.actionsByKey.put(gameAction.getKey(), gameAction);

                    // Only one level of children is indexed; children of children are not added.
                    List<GameAction> subActions = gameAction.getChildren();

                    if (subActions != null) {
                        for (GameAction subAction : subActions) {
                            actionsByKey.put(subAction.getKey(), subAction);
                        }
                    }
                }
            }
        } else {
            // Without an "actions" array the lookup is still created, empty, so a JSON-built tab
            // always has a map.
            this.actionsByKey = new HashMap<>();
        }
    }

    private ActionsGameTab(Parcel in) {
        super(in);
        // The list and the key lookup are both restored from a parcel.
        in.readTypedList(this.actions, GameAction.CREATOR);
        ArrayList<String> keys = in.createStringArrayList();
        ArrayList<GameAction> values = in.createTypedArrayList(GameAction.CREATOR);
        this.actionsByKey = new HashMap<>(keys.size());
        // Pairs the i-th key with the i-th action. For example, keys [a, b] and values [x, y] give
        // a→x and b→y.
        for (int i = 0; i < keys.size(); i++) {
            this.actionsByKey.put(keys.get(i), values.get(i));
        }
    }

    public static final Parcelable.Creator<ActionsGameTab> CREATOR = new Parcelable.Creator<ActionsGameTab>() {
        @Override
        public ActionsGameTab createFromParcel(Parcel source) {
            return new ActionsGameTab(source);
        }

        @Override
        public ActionsGameTab[] newArray(int size) {
            return new ActionsGameTab[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
