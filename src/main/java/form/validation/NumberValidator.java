/*
 * Validates an integer field: a required field must have a value, and the value's decimal text
 * must be at least the field's minimum length; the first failure's message is kept for getError.
 */
package form.validation;

import app.config.SemanticStrings;
import signup.fields.FormField;

/**
 * 数字字段验证
 */
public class NumberValidator implements Validator<Integer> {

    private String errorMessage;
    private final FormField.FieldType type;

    public NumberValidator(FormField.FieldType type) {
        this.type = type;
    }

    @Override
    public String getError() {
        return errorMessage;
    }

    @Override
    public boolean validate(FormField<Integer> field) {
        errorMessage = null;
        boolean isValid = true;
        if (field != null) {
            Integer value = field.getValue();
            if (field.isRequired() && value == null) {
                isValid = false;
                errorMessage = field.getEmptyErrorText();
            } else if ((field.isRequired() || value != null) && (value == null ? "" : value.toString()).length() < field.getMinLength()) {
                isValid = false;
                errorMessage = SemanticStrings.getCreateAccountNumberShortMessage(field.getMinLength());
            }
        }

        return isValid;
    }

    @Override
    public FormField.FieldType getType() {
        return type;
    }
}
