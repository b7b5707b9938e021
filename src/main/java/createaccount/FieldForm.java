/*
 * Form contract: load fields, validate the user's input, then read the fields back.
 */
package createaccount;

import java.util.Collection;
import java.util.List;

import signup.fields.FormField;

public interface FieldForm {
    boolean isValid();
    void setFields(List<FormField> fieldList);
    Collection<FormField> getFields();
}
