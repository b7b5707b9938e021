/*
 * Common contract for a sign-up form entry whose value type is T. Every implementation is
 * Parcelable so it can be stored in a Parcel.
 */
package signup.fields;

import android.os.Parcelable;

public interface FormField<T> extends Parcelable {

    String getConfirmKey();

    void setConfirmHintText(String confHintText);

    void setEmptyErrorText(String emptyError);

    void setMinLength(int length);

    String getConfirmHintText();

    void setConfirmKey(String confKey);

    String getEmptyErrorText();

    void setHintText(String hint);

    T getValue();

    void setValue(T value);

    String getHintText();

    int getMinLength();

    String getKey();

    FieldType getType();

    boolean isRequired();

    void setRequired(boolean required);

    void setKey(String key);

    /**
     * Constants are lowercase because the factory lowercases the JSON type before valueOf.
     */
    enum FieldType {
        text, number, bool, password, email
    }
}
