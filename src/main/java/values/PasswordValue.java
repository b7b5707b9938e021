package values;

/**
 * The value of a password field: the password and its confirmation as typed.
 */
public class PasswordValue {
    private final String password;
    private final String confirmPassword;

    public PasswordValue(String password, String confirmPassword) {
        this.password = password;
        this.confirmPassword = confirmPassword;
    }

    public String getPassword() {
        return password;
    }

    public String getConfirmPassword() {
        return confirmPassword;
    }
}
