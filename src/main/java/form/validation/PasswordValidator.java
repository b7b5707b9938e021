/*
 * Validates a password field holding a password and its confirmation, only when the field is
 * required; otherwise it always passes.
 */
package form.validation;

import android.text.TextUtils;

import app.config.SemanticStrings;
import values.PasswordValue;
import signup.fields.FormField;

/**
 * 密码字段验证
 */
public class PasswordValidator implements Validator<PasswordValue> {

    private String errorMessage;
    private final FormField.FieldType type;

    public PasswordValidator(FormField.FieldType type) {
        this.type = type;
    }

    @Override
    public String getError() {
        return errorMessage;
    }

    @Override
    public boolean validate(FormField<PasswordValue> field) {
        errorMessage = null;
        boolean isValid = true;
        if (field != null) {
            PasswordValue value = field.getValue();
            // Checks run in order and stop at the first failure: password empty, password shorter
            // than minLength, confirmation empty (reusing the empty-error text), then the two
            // strings differing.
            if (field.isRequired()) {
                if (value == null || TextUtils.isEmpty(value.getPassword())) {
                    isValid = false;
                    errorMessage = field.getEmptyErrorText();
                } else if (value.getPassword().length() < field.getMinLength()) {
                    isValid = false;
                    errorMessage = SemanticStrings.getCreateAccountPasswordShortMessage(field.getMinLength());
                } else if (TextUtils.isEmpty(value.getConfirmPassword())) {
                    isValid = false;
                    errorMessage = field.getEmptyErrorText();
                } else if (!value.getPassword().equals(value.getConfirmPassword())) {
                    isValid = false;
                    errorMessage = SemanticStrings.getCreateAccountPasswordsMismatchMessage();
                }
            }
        }

        return isValid;
    }

    @Override
    public FormField.FieldType getType() {
        return type;
    }
}
