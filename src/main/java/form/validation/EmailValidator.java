/*
 * Validates an e-mail field in three ordered steps (presence when required, minimum length,
 * address format), stopping at the first failure and storing its message for getError; a null
 * field passes.
 */
package form.validation;

import android.text.TextUtils;
import android.util.Patterns;

import app.config.SemanticStrings;
import signup.fields.FormField;

/**
 * E-mail字段验证
 */
public class EmailValidator implements Validator<String> {

    private String errorMessage;
    private final FormField.FieldType type;

    public EmailValidator(FormField.FieldType type) {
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
            if (field.isRequired() && TextUtils.isEmpty(value)) {
                isValid = false;
                errorMessage = field.getEmptyErrorText();
            } else if ((field.isRequired() || !TextUtils.isEmpty(value)) &&
                    value != null && value.length() < field.getMinLength()) {
                isValid = false;
                errorMessage = SemanticStrings.getCreateAccountEmailShortMessage(field.getMinLength());
            } else if (!TextUtils.isEmpty(value) && !Patterns.EMAIL_ADDRESS.matcher(value).matches()) {
                isValid = false;
                errorMessage = SemanticStrings.getCreateAccountEmailInvalidFormatMessage();
            }
        }

        return isValid;
    }

    @Override
    public FormField.FieldType getType() {
        return type;
    }
}
