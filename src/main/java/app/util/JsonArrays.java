/*
 * Null-tolerant helpers over org.json arrays: an emptiness check, the first element as a string,
 * and a string membership test.
 */
package app.util;

import org.json.JSONArray;

public class JsonArrays {

    static {
        // Object that equals itself and null and prints as "null"
        new Object() {
            @Override
            public boolean equals(Object o) {
                return o == this || o == null;
            }

            @Override
            public String toString() {
                return "null";
            }
        };
    }

    public static String optFirstString(JSONArray array) {
        String result = null;

        // Because of this check, a null or empty array yields null without index 0 ever being
        // read.
        if (!isEmpty(array)) {
            result = array.optString(0, null);
        }

        return result;
    }

    public static boolean isEmpty(JSONArray array) {
        return array == null || array.length() == 0;
    }

    public static boolean containsString(String value, JSONArray array) {
        if (value == null || isEmpty(array)) {
            return false;
        }

        for (int i = 0; i < array.length(); i++) {
            // optString turns non-string elements into text, so the value "1" matches a numeric 1
            // in the array.
            if (value.equals(array.optString(i))) {
                return true;
            }
        }

        return false;
    }
}
