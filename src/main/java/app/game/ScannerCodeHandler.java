package app.game;

import android.text.TextUtils;

import app.res2.StringRes;
import snackbar.SnackbarBuilder;

/**
 * A game code, scanned or typed, is the key of the action it unlocks: it is recorded through
 * GameApi like any other action, and the server's answer (the action and its points, or why it
 * was refused) is shown.
 */
public class ScannerCodeHandler {

    public void handle(String code) {
        GameApi.getInstance().send(code.trim(), null, (success, info) -> {
            SnackbarBuilder builder = SnackbarBuilder.create();
            if (TextUtils.isEmpty(info)) {
                builder.message(StringRes.game_help);
            } else {
                builder.message(info);
            }
            builder.show();
        });
    }
}
