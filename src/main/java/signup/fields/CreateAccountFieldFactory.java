/*
 * Turns a JSON array of field descriptions into form field objects. createFields reads each
 * entry's type and asks createField for the matching class. It then copies the key, hint and
 * optional settings onto that object. Entries that fail to parse are logged and skipped, so the
 * returned list may be shorter than the input.
 */
package signup.fields;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppLog;

public class CreateAccountFieldFactory {
    public ArrayList<FormField> createFields(JSONArray jsonArray) {
        ArrayList<FormField> fields = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonField = jsonArray.getJSONObject(i);
                // Lowercasing lets "EMAIL" match the constant email. An unknown name such as
                // "boolean" makes valueOf throw IllegalArgumentException, which is caught below.
                FormField field = createField(FormField.FieldType.valueOf(jsonField.getString("type").toLowerCase()));

                if (field != null) {
                    // key and hint_text are mandatory: getString throws JSONException when either
                    // is missing. The opt calls default to false, "" and 0, so
                    // {"type":"text","key":"k","hint_text":"h"} yields an optional TextField with
                    // minLength 0 and confirmKey "".
                    field.setKey(jsonField.getString("key"));
                    field.setHintText(jsonField.getString("hint_text"));
                    field.setRequired(jsonField.optBoolean("required"));
                    field.setConfirmHintText(jsonField.optString("confirm_hint_text"));
                    field.setEmptyErrorText(jsonField.optString("empty_error_text"));
                    field.setMinLength(jsonField.optInt("min_length", 0));
                    field.setConfirmKey(jsonField.optString("confirm_key"));
                    fields.add(field);
                } else {
                    AppLog.verbose("CreateAccountFieldFactory", "InvalidField:" + jsonField);
                }
            } catch (JSONException e) {
                AppLog.debugWithError("CreateAccountFieldFactory", "buildCreateAccountFields: Json", e);
            } catch (IllegalArgumentException e) {
                AppLog.debugWithError("CreateAccountFieldFactory", "buildCreateAccountFields: Invalid type", e);
            }
        }

        return fields;
    }

    public FormField createField(FormField.FieldType type) {
        FormField formField = null;

        // text and email share TextField, and the stored type still tells them apart. A type
        // without a case here returns null, and a null type throws NullPointerException at the
        // switch.
        switch (type) {
            case text:
            case email:
                formField = new TextField(type);
                break;
            case password:
                formField = new PasswordField(type);
                break;
            case number:
                formField = new NumberField(type);
                break;
            case bool:
                formField = new BooleanField(type);
                break;
        }

        return formField;
    }
}
