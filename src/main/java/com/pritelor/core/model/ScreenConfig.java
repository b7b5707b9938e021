/*
 * Builds a screen's configuration from a navigation target: it resolves the title template into a
 * screen name, keeps the allowed entries from a JSON parameter string, and stores the item array
 * unchanged. The name is resolved before the values are parsed, so parse errors can be logged with
 * it.
 */
package com.pritelor.core.model;

import android.text.TextUtils;

import com.selbero.azimov.Controller;
import com.selbero.azimov.model.DataObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.events.Nav;
import app.res2.ClassNameHelper;
import app.util.AppLog;

public class ScreenConfig {
    /**
     * Any alternative containing this marker is looked up through ClassNameHelper rather than used
     * as literal text.
     */
    private static final CharSequence SEMANTICS_PREFIX = "SEMANTICS_";
    private JSONArray items;
    private String screenName;
    private Map<String, String> values = new HashMap();

    public ScreenConfig(Nav nav, Set<String> params, ScreenItem screenItem) {
        this(nav, screenItem.getTitle(), screenItem.getUriParams(), params, screenItem.getTabs());
    }

    /**
     * Only keys present in params are kept, each value converted to a string; for {"id":5,"x":1}
     * and params {id}, values gets id mapped to "5".
     */
    private void parseValues(String uriParams, Set<String> params) {
        if (!TextUtils.isEmpty(uriParams)) {
            try {
                JSONObject json = new JSONObject(uriParams);
                Iterator keys = json.keys();

                while(keys.hasNext()) {
                    String param = (String)keys.next();
                    if (params.contains(param)) {
                        this.values.put(param, json.getString(param));
                    }
                }
            } catch (JSONException e) {
                // Malformed JSON is logged and leaves values with whatever entries were already
                // stored, possibly none.
                AppLog.verbose("Screen", this.screenName + ": " + e.getMessage());
            }

        }
    }

    private void resolveName(Nav nav, String name) {
        String value = this.resolveValue(nav, name);
        if (value == null) {
            // A null result becomes the empty string, so getScreenName never returns null once
            // constructed.
            value = "";
        }

        this.screenName = value;
    }

    // takes the first "|"-separated alternative that resolves to a non-empty value
    private String resolveValue(Nav nav, String path) {
        if (TextUtils.isEmpty(path)) {
            return path;
        } else {
            // With a model present, the path is first expanded by the model's parseTemplate before
            // splitting.
            DataObject model = nav.getModel();
            if (model != null) {
                path = model.parseTemplate(Controller.getAppContext(), path, null, false);
            }

            String[] parts = path.split("\\|");
            int length = parts.length;

            for(int i = 0; i < length; ++i) {
                String expression = parts[i];
                // For "SEMANTICS_A|Home", a lookup of SEMANTICS_A that yields nothing is skipped
                // and "Home" is chosen.
                if (expression.contains(SEMANTICS_PREFIX)) {
                    expression = ClassNameHelper.getString(expression);
                    if (TextUtils.isEmpty(expression)) {
                        continue;
                    }
                }

                path = expression;
                break;
            }

            // If every alternative was skipped, path still holds the whole unsplit text, which
            // contains the marker and is cleared here.
            if (path.contains(SEMANTICS_PREFIX)) {
                path = "";
            }

            return path;
        }
    }

    public Map<String, String> getValues() {
        return this.values;
    }

    public JSONArray getItems() {
        return this.items;
    }

    public String getScreenName() {
        return this.screenName;
    }

    public ScreenConfig(Nav nav, String title, String values, Set<String> params, JSONArray items) {
        this.resolveName(nav, title);
        this.parseValues(values, params);
        this.items = items;
    }
}
