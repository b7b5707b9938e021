/*
 * Holds a JSON payload together with the Layout parsed from its "layout" object. Instances are
 * made only through parse, which rejects layouts that LayoutValidator refuses. Equality and
 * hashing use only the raw JSON, and toJsonValue returns that same JSON.
 */
package app.payload;

import app.json.JsonException;
import app.json.JsonValue;

import app.compat.ObjectUtils;

import app.core.JsonSerializable;

import app.layout.Layout;
import app.layout.LayoutValidator;

public class LayoutPayload implements JsonSerializable
{

    // --- FIELDS ---

    // payload
    private JsonValue json;

    // layout
    private Layout layout;

    // --- CONSTRUCTOR ---

    private LayoutPayload(JsonValue json, Layout layout)
    {
        this.json = json;
        this.layout = layout;
    }

    // parse

    public static LayoutPayload parse(JsonValue json) throws JsonException
    {
        Layout layout = Layout.fromJson(json.optMap().opt("layout").optMap());
        if (!LayoutValidator.isValid(layout)) {
            // A layout that fails validation stops parsing with a generic JsonException.
            throw new JsonException("Invalid payload.");
        }
        return new LayoutPayload(json, layout);
    }

    // getLayout

    public Layout getLayout()
    {
        return layout;
    }

    // equals

    @Override
    public boolean equals(Object o)
    {
        if (this == o) {
            return true;
        }
        if (o == null || LayoutPayload.class != o.getClass()) {
            return false;
        }
        LayoutPayload other = (LayoutPayload) o;
        // The layout is derived from the JSON, so comparing the JSON alone covers it.
        return ObjectUtils.equals(this.json, other.json);
    }

    // hashCode

    @Override
    public int hashCode()
    {
        return ObjectUtils.hash(json);
    }

    // toJsonValue

    @Override
    public JsonValue toJsonValue()
    {
        return json;
    }
}
