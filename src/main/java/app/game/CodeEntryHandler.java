package app.game;

import android.content.Context;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.config.SemanticStrings;
import app.events.Nav;
import app.permission.BluetoothHelper;
import app.res2.StringRes;
import app.util.ApiSigning;
import app.util.ReplaceInfoUtil;
import snackbar.SnackbarBuilder;

/**
 * How the game screens take a code: scanned with the camera (the scanner screen leaves it in
 * pref_scanner_code, which the screen hands to ScannerCodeHandler on resume) or typed in.
 */
public class CodeEntryHandler {

    /** Opens the scanner; offline only the offline alert shows, as a scanned code can't be sent. */
    public void startScan() {
        if (!ApiSigning.isNetworkAvailable()) {
            SnackbarBuilder.create().message(SemanticStrings.getGameActionScannerOfflineAlertMessage()).show();
            return;
        }
        ReplaceInfoUtil.post(new Nav("/scanner"));
    }

    /**
     * Scans at once when the camera may be used; else asks for it with request code 8, whose
     * result the fragment hands back to startScan.
     */
    public void launch(Context context, BluetoothHelper cameraPermission, Fragment fragment) {
        if (cameraPermission.isAllGranted()) {
            startScan();
        } else {
            cameraPermission.requestResource(StringRes.cameraPermissionRationale, fragment, 8);
        }
    }

    /** Lets the user pick scanning or typing the code. */
    public void showOptions(Context context, BluetoothHelper cameraPermission, Fragment fragment) {
        new AlertDialog.Builder(context)
                .setMessage(SemanticStrings.getGameAddScanMessage())
                .setPositiveButton(SemanticStrings.getActionsScanMethodPromptQrTitle(),
                        (dialog, which) -> launch(context, cameraPermission, fragment))
                .setNegativeButton(StringRes.login_scanner_manual, (dialog, which) -> showManualEntry(context))
                .show();
    }

    /** A typed code is handled as a scanned one; an empty entry is dropped. */
    public void showManualEntry(Context context) {
        final EditText input = new EditText(context);
        input.setHint(SemanticStrings.getActionsScanMethodPromptManualHint());
        new AlertDialog.Builder(context)
                .setMessage(SemanticStrings.getActionsScanMethodPromptManualMessage())
                .setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    String code = input.getText().toString().trim();
                    if (!code.isEmpty()) {
                        new ScannerCodeHandler().handle(code);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
