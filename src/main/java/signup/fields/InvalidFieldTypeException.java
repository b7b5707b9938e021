/*
 * Unchecked exception whose message names the expected field type and the one found.
 */
package signup.fields;

public class InvalidFieldTypeException extends RuntimeException {
    public InvalidFieldTypeException(FormField.FieldType expected, FormField.FieldType found) {
        super("Invalid CreateAccountFieldType: Expected " + expected + ", Found " + found);
    }
}
