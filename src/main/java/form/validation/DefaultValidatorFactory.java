/*
 * Maps a field type to a fresh validator for that type, passing the type along so the validator
 * can report it; each call returns a new instance with its own error state.
 */
package form.validation;

import signup.fields.FormField;

/**
 * 默认字段验证类厂
 */
public class DefaultValidatorFactory implements ValidatorFactory {

    @Override
    public Validator<?> create(FormField.FieldType type) {
        Validator validator;
        switch (type) {
            case text:
                validator = new TextValidator(type);
                break;
            case number:
                validator = new NumberValidator(type);
                break;
            case bool:
                validator = new BooleanValidator(type);
                break;
            case password:
                validator = new PasswordValidator(type);
                break;
            case email:
                validator = new EmailValidator(type);
                break;

            // Any other type yields null, so callers must check before validating.
            default:
                validator = null;
                break;
        }

        return validator;
    }
}
