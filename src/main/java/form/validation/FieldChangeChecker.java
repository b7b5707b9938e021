/*
 * Compares two form fields, such as an entry and its confirmation, and on mismatch builds an error
 * message from both fields' hint texts.
 */
package form.validation;

import app.config.SemanticStrings;
import signup.fields.FormField;

public class FieldChangeChecker {

    private final FormField first;
    private final FormField second;

    private String error;

    public FieldChangeChecker(FormField first, FormField second) {
        this.first = first;
        this.second = second;
    }

    public String getError(){
        return error;
    }

    public boolean isSame(){
        boolean isSame = false;
        // Same means a non-null second field of the same type whose value is either null on both
        // sides or equal by equals().
        if (second != null && first.getType() == second.getType() && ((second.getValue() == null && first.getValue() == null) ||
                (first.getValue() != null && first.getValue().equals(second.getValue())))) {
            isSame = true;
        }

        if (!isSame) {
            // A missing second field contributes an empty hint text.
            error = SemanticStrings.getCreateAccountConfirmFieldsMismatchMessage(first.getHintText(), second == null ? "" : second.getHintText());
        }

        return isSame;
    }
}
