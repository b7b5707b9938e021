/*
 * Holds one yes/no form entry together with its display and validation settings, and carries them
 * across a Parcel. The factory builds it with a type and then fills the settings through setters;
 * the value is set later. writeToParcel and the Parcel constructor must move the same fields in
 * the same order, because a Parcel keeps no field names. Adding a field means changing both
 * methods at the matching position.
 */
package signup.fields;

import android.os.Parcel;
import android.os.Parcelable;

public class BooleanField implements FormField<Boolean> {
    /**
     * Protected, so subclasses and classes in this package can read it without the getter.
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
     * Boxed, so it can be null before the user answers; parceling does not keep a null (see
     * writeToParcel).
     */
    private Boolean value;

    public BooleanField(FieldType type) {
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
    public Boolean getValue() {
        return value;
    }

    @Override
    public void setValue(Boolean value) {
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
        // The order here is the wire format that BooleanField(Parcel) reads back. A null
        // confirmKey is written as an empty string, so it returns as "" rather than null.
        dest.writeByte(this.required ? (byte) 1 : (byte) 0);
        dest.writeString(this.hintText);
        dest.writeString(this.emptyErrorText);
        dest.writeString(this.confirmHintText);
        dest.writeInt(this.minLength);
        dest.writeString(this.key);
        dest.writeString(confirmKey != null ? confirmKey : "");
        dest.writeValue(this.type);
        // Null and false both become byte 0, so a field with no answer is read back as false.
        dest.writeByte(value != null && value ? (byte) 1 : (byte) 0);
    }

    protected BooleanField(Parcel in) {
        this.required = in.readByte() != 0;
        this.hintText = in.readString();
        this.emptyErrorText = in.readString();
        this.confirmHintText = in.readString();
        this.minLength = in.readInt();
        this.key = in.readString();
        confirmKey = in.readString();
        // The type goes through writeValue/readValue, which store a tag with the value.
        // FieldType's class loader is passed so the enum can be resolved.
        this.type = (FieldType) in.readValue(FieldType.class.getClassLoader());
        this.value = (in.readByte() != 0);
    }

    /**
     * Required by the Parcelable contract; Android uses it to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<BooleanField> CREATOR = new Parcelable.Creator<BooleanField>() {
        @Override
        public BooleanField createFromParcel(Parcel source) {
            return new BooleanField(source);
        }

        @Override
        public BooleanField[] newArray(int size) {
            return new BooleanField[size];
        }
    };
}
