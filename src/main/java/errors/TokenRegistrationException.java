package errors;

/** The push token could not be registered (thrown by push.PushTokenProvider.fetch). */
public class TokenRegistrationException extends Exception {

    public TokenRegistrationException(String message, Throwable cause) {
        super(message, cause);
    }
}
