/*
 * Validates a boolean form field: a required field passes only when its value is true, while an
 * optional field or a null field always passes, and on failure the field's empty-error text is
 * kept for getError.
 */
package form.validation;

import signup.fields.FormField;

/**
 * 布尔字段验证
 */
public class BooleanValidator implements Validator<Boolean> {

    private String errorMessage;
    private final FormField.FieldType type;

    public BooleanValidator(FormField.FieldType type) {
        this.type = type;
    }

    @Override
    public String getError() {
        return errorMessage;
    }

    @Override
    public boolean validate(FormField<Boolean> field) {
        // Cleared first so getError reflects only the latest call.
        errorMessage = null;
        boolean isValid = true;
        if (field != null) {
            Boolean value = field.getValue();
            if (field.isRequired() && (value == null || !value)) {
                isValid = false;
            }

            if (!isValid) {
                errorMessage = field.getEmptyErrorText();
            }
        }

        return isValid;
    }

    @Override
    public FormField.FieldType getType() {
        return type;
    }
}
