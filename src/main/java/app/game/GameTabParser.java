/*
 * Picks the GameTab subclass that matches the JSON "type" field.
 */
package app.game;

import org.json.JSONException;
import org.json.JSONObject;

public class GameTabParser {

    public static GameTab parse(JSONObject tabJson) throws JSONException {
        // getString throws JSONException when "type" is missing. An unknown type returns null,
        // which callers must handle.
        String type = tabJson.getString("type");
        switch (type) {
            case "actions":
                return new ActionsGameTab(tabJson);
            case "my_network":
                return new AttendeesGameAction(tabJson);
            case "my_code":
                return new MyCodeTab(tabJson);
            default:
                return null;
        }
    }
}
