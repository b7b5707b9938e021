/*
 * Holds one password entry whose value pairs the password with its confirmation, plus the form
 * settings used to show and check it, and moves both across a Parcel. The factory creates it with
 * its type and fills the settings through setters. The value is attached later through setValue.
 * Fields must be written and read in one fixed order because a Parcel stores no names.
 */
package signup.fields;

import android.os.Parcel;
import android.os.Parcelable;

import values.PasswordValue;

public class PasswordField implements FormField<PasswordValue> {
    /**
     * Protected, so subclasses and same-package classes can reach it directly.
     */
    protected boolean required;
    private String hintText;
    private String emptyErrorText;
    private String confirmHintText;
    private int minLength;
    private String key;
    private String confirmKey;
    private FieldType type;
    /**
     * May be null until set; after parceling it is always a PasswordValue object.
     */
    private PasswordValue value;

    public PasswordField(FieldType type) {
        this.type = type;
    }

    @Override
    public String getConfirmKey() {
        return confirmKey;
    }

    @Override
    public void setConfirmHintText(String confirmHintText) {
        this.confirmHintText = confirmHintText;
    }

    @Override
    public void setEmptyErrorText(String emptyErrorText) {
        this.emptyErrorText = emptyErrorText;
    }

    @Override
    public void setMinLength(int length) {
        this.minLength = length;
    }

    @Override
    public String getConfirmHintText() {
        return confirmHintText;
    }

    @Override
    public void setConfirmKey(String confirmKey) {
        this.confirmKey = confirmKey;
    }

    @Override
    public String getEmptyErrorText() {
        return emptyErrorText;
    }

    @Override
    public void setHintText(String hintText) {
        this.hintText = hintText;
    }

    @Override
    public PasswordValue getValue() {
        return value;
    }

    @Override
    public void setValue(PasswordValue value) {
        this.value = value;
    }

    @Override
    public String getHintText() {
        return hintText;
    }

    @Override
    public int getMinLength() {
        return minLength;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public FieldType getType() {
        return type;
    }

    @Override
    public boolean isRequired() {
        return required;
    }

    @Override
    public void setRequired(boolean required) {
        this.required = required;
    }

    @Override
    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.required ? (byte) 1 : (byte) 0);
        dest.writeString(this.hintText);
        dest.writeString(this.emptyErrorText);
        dest.writeString(this.confirmHintText);
        dest.writeInt(this.minLength);
        dest.writeString(this.key);
        // A null confirmKey is written as "" and so reads back as "".
        dest.writeString(confirmKey != null ? confirmKey : "");
        dest.writeValue(this.type);
        // Both halves of the value are written as separate strings. A null value becomes two empty
        // strings, so the rebuilt field holds new PasswordValue("", "") rather than null.
        dest.writeString(value != null ? value.getPassword() : "");
        dest.writeString(value != null ? value.getConfirmPassword() : "");
    }

    /**
     * Must mirror writeToParcel field for field. The type is read with FieldType's class loader so
     * readValue can resolve the enum.
     */
    protected PasswordField(Parcel in) {
        this.required = in.readByte() != 0;
        this.hintText = in.readString();
        this.emptyErrorText = in.readString();
        this.confirmHintText = in.readString();
        this.minLength = in.readInt();
        this.key = in.readString();
        confirmKey = in.readString();
        this.type = (FieldType) in.readValue(FieldType.class.getClassLoader());
        // The password was written first, then the confirmation; arguments are read in that order.
        this.value = new PasswordValue(in.readString(), in.readString());
    }

    /**
     * Static creator the Parcelable contract requires for rebuilding PasswordField instances and
     * arrays.
     */
    public static final Parcelable.Creator<PasswordField> CREATOR = new Parcelable.Creator<PasswordField>() {
        @Override
        public PasswordField createFromParcel(Parcel source) {
            return new PasswordField(source);
        }

        @Override
        public PasswordField[] newArray(int size) {
            return new PasswordField[size];
        }
    };
}
