package form.validation;

import signup.fields.FormField;

/**
 * 示例<code>
 *     ValidatorFactory factory = new DefaultValidatorFactory();
 *     Validator textValidator = factory.create(text);
 *     if (textValidator.validate(field)) {
 *         // isValid true
 *     } else {
 *         // isValid false, might use textValidator.getError()
 *      }
 * <code/>
 */
public interface ValidatorFactory {

    /**
     * 创建表单字段验证类
     *
     * @param type 字段类型
     * @return 验证字段类
     */
    Validator create(FormField.FieldType type);

}
