package errors;

/** The push token could not be fetched (thrown by push.PushTokenProvider.fetch). */
public class TokenFetchException extends Exception {

    public TokenFetchException(String message, Throwable cause) {
        super(message, cause);
    }
}
