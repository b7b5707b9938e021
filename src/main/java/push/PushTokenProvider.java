package push;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;

import errors.TokenFetchException;
import errors.TokenRegistrationException;

/**
 * The device's push token: the FCM registration token for the sender id of the app's Firebase
 * project. Without a Firebase app (not configured) FirebaseApp throws IllegalStateException.
 */
public final class PushTokenProvider {

    private PushTokenProvider() {
    }

    /** A fetched token; an empty answer is an error. */
    public static final class TokenResult {
        private final String token;

        TokenResult(String token) {
            this.token = token;
        }

        public boolean hasError() {
            return TextUtils.isEmpty(token);
        }

        public String getToken() {
            return token;
        }
    }

    public static TokenResult fetch(Context context) throws IOException, TokenFetchException, TokenRegistrationException {
        String senderId = FirebaseApp.getInstance().getOptions().getGcmSenderId();
        if (TextUtils.isEmpty(senderId)) {
            throw new TokenRegistrationException("No push sender id is configured", null);
        }
        return new TokenResult(FirebaseInstanceId.getInstance().getToken(senderId, "FCM"));
    }
}
