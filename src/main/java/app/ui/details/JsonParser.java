package app.ui.details;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.selbero.azimov.model.Meeting;

/**
 * Turns either a JSON object or a JSON array into a list of meetings.
 */
public interface JsonParser {
    List<Meeting> parseObject(JSONObject jsonObject);

    List<Meeting> parseList(JSONArray array);
}
