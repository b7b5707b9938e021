/*
 * Holds one free-text form entry, used for both the text and the email type, with its hint, error
 * text, minimum length and confirmation settings, and carries them across a Parcel. The factory
 * builds it with a type and fills the rest through setters; the value is set later. The Parcel has
 * no field names, so writeToParcel and TextField(Parcel) must move the same fields in the same
 * order.
 */
package signup.fields;

import android.os.Parcel;
import android.os.Parcelable;

public class TextField implements FormField<String> {
    protected boolean required;
    private String hintText;
    private String emptyErrorText;
    private String confirmHintText;
    private int minLength;
    private String key;
    private String confirmKey;
    /**
     * Distinguishes text from email, since both share this class.
     */
    private FieldType type;
    /**
     * Null until set; parceling turns null into an empty string.
     */
    private String value;

    public TextField(FieldType type) {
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
    public String getValue() {
        return value;
    }

    @Override
    public void setValue(String value) {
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
        // Null confirmKey and null value are both written as "". After a round trip, an unset
        // field reads back with empty strings for those two, never null.
        dest.writeString(confirmKey != null ? confirmKey : "");
        dest.writeValue(this.type);
        dest.writeString(value != null ? value : "");
    }

    /**
     * Reads in the order writeToParcel wrote: a byte, three strings, an int, two strings, the
     * tagged type, then the value string.
     */
    protected TextField(Parcel in) {
        this.required = in.readByte() != 0;
        this.hintText = in.readString();
        this.emptyErrorText = in.readString();
        this.confirmHintText = in.readString();
        this.minLength = in.readInt();
        this.key = in.readString();
        confirmKey = in.readString();
        this.type = (FieldType) in.readValue(FieldType.class.getClassLoader());
        this.value = in.readString();
    }

    /**
     * Static creator that the Parcelable contract requires; it rebuilds a TextField through the
     * Parcel constructor.
     */
    public static final Parcelable.Creator<TextField> CREATOR = new Parcelable.Creator<TextField>() {
        @Override
        public TextField createFromParcel(Parcel source) {
            return new TextField(source);
        }

        @Override
        public TextField[] newArray(int size) {
            return new TextField[size];
        }
    };
}
