/*
 * Validates a text field: a required field must be non-empty, and any typed value must reach the
 * field's minimum length; the first failure's message is kept for getError, and a null field
 * passes.
 */
package form.validation;

import android.text.TextUtils;

import app.config.SemanticStrings;
import signup.fields.FormField;

/**
 * 文字字段验证
 */
public class TextValidator implements Validator<String> {

    private String errorMessage;
    private final FormField.FieldType type;

    public TextValidator(FormField.FieldType type) {
        this.type = type;
    }

    @Override
    public String getError() {
        return errorMessage;
    }

    @Override
    public boolean validate(FormField<String> field) {
        errorMessage = null;
        boolean isValid = true;
        if (field != null) {
            String value = field.getValue();
            // TextUtils.isEmpty treats both null and "" as empty.
            if (field.isRequired() && TextUtils.isEmpty(value)) {
                isValid = false;
                errorMessage = field.getEmptyErrorText();
            } else if ((field.isRequired() || !TextUtils.isEmpty(value)) &&
                    value != null && value.length() < field.getMinLength()) {
                isValid = false;
                errorMessage = SemanticStrings.getCreateAccountTextShortMessage(field.getMinLength());
            }
        }

        return isValid;
    }

    @Override
    public FormField.FieldType getType() {
        return type;
    }
}
