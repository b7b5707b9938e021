package app.ui.details;

import java.util.Map;

/**
 * Delivers a map of string keys to string values as one result.
 */
public interface MapCallback {
    void onResult(Map<String, String> values);
}
