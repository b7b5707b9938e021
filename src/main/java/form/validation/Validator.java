package form.validation;

import signup.fields.FormField;

/**
 * 表单字段验证接口
 */
public interface Validator<T> {

    /**
     * 获取字段错误信息，在验证出错后调用
     *
     * @return 错误信息
     */
    String getError();

    /**
     * 验证
     *
     * @param field 字段
     * @return 验证是否成功
     */
    boolean validate(FormField<T> field);

    /**
     * 获取字段类型
     *
     * @return 执行验证的字段类型
     */
    FormField.FieldType getType();

}
