/*
 * Runs a login flow that first tries a silent login in the background and shows a login dialog
 * only if that fails. startLogin stores the caller's callback and calls tryAutoLogin, which
 * refreshes a stored auth token and, if that fails, retries with saved username and password. When
 * that also fails, a LoginDialogFragment is shown. The dialog builds its form through the
 * LoginFragment returned by AttendeeApi.getInstance(), and the callback stored there gets true or
 * false for a login attempt and null for a dismissal without submit. The static userSubmitted
 * flag, shared by the form and the dialog, decides which of those is reported. Help options
 * (password reset, support email, sign-up, magic link) and a scanner prefill are built from
 * configuration.
 */
package app.sync;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import account.AccountUtils;
import app.api.ApiEndpoint;
import app.config.AppConfig;
import app.config.SemanticStrings;
import app.controller.DialogProvider;
import app.http.auth.HttpClients;
import app.res2.LayoutRes;
import app.res2.ResourceIds;
import app.res2.StringRes;
import app.screens2.ScannerFragment;
import app.ui.details.BooleanCallback;
import messages.MessageView;
import snackbar.SnackbarBuilder;
import app.util.ApiSigning;
import app.util.AppLog;
import app.util.AppUtil;
import app.util.FeatureFlags;
import callbacks.ProfileUpdater;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.ProductCore;
import com.pritelor.core.user.AuthToken;
import com.pritelor.core.user.UserManager;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.selbero.azimov.Controller;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class LoginFragment extends AttendeeApi {
    /**
     * Shared by every instance and by the dialog. It is set when the user submits, cleared when a
     * new prompt opens or validation fails, and read on dismissal to decide whether to report a
     * cancel (null).
     */
    protected static boolean userSubmitted = false;

    /**
     * An entry in the account-help chooser. Subclasses override open to do something other than
     * open a link.
     */
    protected static class LoginOption {
        protected final String label;
        protected final String url;
        /**
         * Defaults to false, so an option that never calls setExternal opens through the dialog
         * path.
         */
        private boolean external;

        public LoginOption(String label, String url) {
            this.label = label;
            this.url = url;
        }

        /**
         * The external flag chooses between forced in-app opening and dialog opening. Both paths
         * then open in an internal window.
         */
        public void open(FragmentActivity activity) {
            AppUtil.LinkOpener linkOpener = AppUtil.LinkOpener.forUrl(activity, url);

            if (external) {
                linkOpener.withForceInApp();
            } else {
                linkOpener.withDialog();
            }

            linkOpener.withInternalWindow().open();
        }

        public String getLabel() {
            return label;
        }

        public void setExternal(boolean external) {
            this.external = external;
        }
    }

    /**
     * Hosts the login form in an AlertDialog. It reads all its state from the LoginFragment held
     * by AttendeeApi.getInstance(), not from its own arguments.
     */
    public static class LoginDialogFragment extends DialogFragment {
        /**
         * Kept so that onResume can refill the scanner code into the same inflated form.
         */
        View contentView;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            FragmentActivity activity = getActivity();
            // With no activity attached there is nothing to inflate into, so the default dialog is
            // returned.
            if (activity == null) {
                return super.onCreateDialog(savedInstanceState);
            } else {
                // The cast requires the registered instance to be a LoginFragment, otherwise a
                // ClassCastException is thrown. The view is created with no parent because the
                // AlertDialog becomes its container.
                LoginFragment fragment = (LoginFragment) AttendeeApi.getInstance();
                LayoutInflater inflater = LayoutInflater.from(activity);
                contentView = fragment.createView(inflater, null);
                fragment.setupViews(activity, contentView, (Boolean success) -> deliverResult(fragment, success));

                // The action bar's themed context is used when one exists so the dialog picks up
                // the action bar theme. Otherwise the activity itself is used.
                Context context = activity;
                if (activity instanceof AppCompatActivity) {
                    ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
                    if (actionBar != null) {
                        context = actionBar.getThemedContext();
                    } else {
                        context = activity;
                    }
                } else {
                    context = activity;
                }

                AlertDialog dialog = new AlertDialog.Builder(context)
                    .setCancelable(true)
                    .setView(contentView)
                    .create();
                // A cancel reports null through the stored callback, so the caller can tell a
                // cancel apart from a failed login (false).
                dialog.setOnCancelListener((dialogInterface) -> dismissOnCancel(fragment, dialogInterface));
                return dialog;
            }
        }

        private void deliverResult(LoginFragment fragment, Boolean success) {
            // Only a definite success closes the dialog. A false or null result leaves the form
            // open so the user can try again, and the result is still passed on.
            if (success != null && success) {
                dismissAllowingStateLoss();
            }
            
            BooleanCallback callback = fragment.getCallback();
            if (callback != null) {
                callback.onResult(success);
            }
        }

        private static void dismissOnCancel(LoginFragment fragment, DialogInterface dialogInterface) {
            BooleanCallback callback = fragment.getCallback();
            callback.onResult(null);
        }

        /**
         * Uses a plain commit, so it must run before the activity saves its instance state, or
         * FragmentManager throws IllegalStateException.
         */
        public void showIn(FragmentManager fragmentManager, String tag) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(this, tag);
            transaction.commit();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);

            // Clears the stored scanner code so the next dialog does not prefill a code left over
            // from this session.
            SyncPrefs.removePref("pref_scanner_code");

            // A dismissal after a submit (including the dismiss that follows a successful login)
            // does not report null. Only a close without submitting does.
            if (!userSubmitted) {
                LoginFragment fragment = (LoginFragment)AttendeeApi.getInstance();
                BooleanCallback callback = fragment.getCallback();
                if (callback != null) {
                    callback.onResult(null);
                }
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            LoginFragment fragment = (LoginFragment)AttendeeApi.getInstance();
            // Refills the form on every resume, so a code stored under pref_scanner_code while
            // another screen was in front appears when the dialog returns.
            fragment.prefillScannerCode(contentView);

            // If a sync token already exists, the dialog closes itself.
            if (fragment.hasSyncToken()) {
                dismissAllowingStateLoss();
            }
        }
    }

    /**
     * Set by onSilentLoginResult before the dialog is shown. The dialog reaches it through
     * getCallback on the shared instance.
     */
    protected BooleanCallback callback;

    /**
     * Runs on the background executor (see tryAutoLogin), which is why it can make a blocking HTTP
     * call. It tries token refresh first, then saved credentials.
     */
    private void attemptSilentLogin(BooleanCallback passedCallback, boolean attemptFullLogon) {
        UserManager userManager = ProductCore.getInstance().getComponent(UserManager.class);
        AuthToken authToken = AccountUtils.getAuthToken(userManager);
        Boolean result = Boolean.FALSE;

        // The token refresh is only attempted when both the access token and the refresh token are
        // present. Otherwise it goes straight to the credential fallback.
        if (authToken != null && authToken.getToken() != null && authToken.getRefreshToken() != null) {
            String url = Uri.parse(ApiEndpoint.live_authenticate.getUrl()).toString();
            JsonObject jsonBodyParams = new JsonObject();

            jsonBodyParams.addProperty("token", authToken.getToken());
            jsonBodyParams.addProperty("refresh", authToken.getRefreshToken());

            RequestBody body = RequestBody.create(jsonBodyParams.toString(), HttpClients.JSON_MEDIA_TYPE);
            final okhttp3.Request request = new okhttp3.Request.Builder()
                .url(url)
                .post(body)
                .build();

            // The client adds API headers, the current access token and a token authenticator
            // taken from the same UserManager.
            AppInfoProvider productInfo = ProductCore.getInstance().getComponent(AppInfoProvider.class);
            OkHttpClient client = new HttpClients.ClientBuilder()
                .withApiHeaders(productInfo, true)
                .withAccessToken(userManager)
                .withTokenAuthenticator(userManager)
                .build();

            Response response = null;
            try {
                // An IOException is logged and leaves response null, which falls through to the
                // credential fallback below.
                response = client.newCall(request).execute();
            } catch (IOException e) {
                AppLog.debugWithError("AttendeeApiWithUsernamePassword", "Http Error", e);
            }

            // On a 2xx response, the body is handed to UserDataResponder together with the app key
            // before the response is closed. A non-2xx response is closed and treated as a
            // failure.
            if (response != null && response.isSuccessful()) {
                UserDataResponder userDataResponder = new UserDataResponder();
                userDataResponder.dispatchResponse(productInfo.getAppInfo().getAppKey(), response);
                response.close();

                result = true;
                passedCallback.onResult(result);
            } else if (response != null) {
                response.close();
            }
        }

        // Without a token, fall back to stored credentials; failure is only reported when a full logon is requested
        if (!result) {
            if(SyncPrefs.hasKey("Sync_username") && SyncPrefs.hasKey("Sync_password")) {
                Context context = Controller.getAppContext();
                String username = SyncPrefs.getPref("Sync_username", "");
                String password = SyncPrefs.getPref("Sync_password", "");
                loginWithCredentials(context, username, password, passedCallback);
            } else if (passedCallback != null && attemptFullLogon) {
                passedCallback.onResult(result);
            }
        }
    }

    /**
     * Takes the progress dialog down on the UI thread while passing the result on straight away on
     * the current thread.
     */
    private static void onLoginFinished(DialogFragment progressDialog, FragmentActivity activity, BooleanCallback passedCallback, Boolean success) {
        AppUtil.runOnUiThread(() -> dismissIfAdded(progressDialog, activity));
        passedCallback.onResult(success);
    }

    private static void dismissIfAdded(DialogFragment progressDialog, FragmentActivity activity) {
        // Skips the dismissal if the progress dialog was never attached or the activity is
        // closing, so no fragment transaction runs on a finishing activity.
        if (progressDialog.isAdded() && !activity.isFinishing()) {
            progressDialog.dismissAllowingStateLoss();
        }
    }

    private boolean onEditorAction(FragmentActivity activity, View view, TextInputLayout usernameTextInputLayout, TextInputLayout passwordTextInputLayout, BooleanCallback passedCallback, TextView v, int actionId, KeyEvent event) {
        // Triggers on the keyboard's Go action or a hardware Enter key. The flag is set before the
        // login so a dismissal caused by a successful login is not reported as a cancel.
        if (actionId == EditorInfo.IME_ACTION_GO || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            userSubmitted = true;
            validateAndLogin(activity, view, usernameTextInputLayout, passwordTextInputLayout, passedCallback);
        }

        // Returns false so the event is not consumed and the default editor handling still runs.
        return false;
    }

    private void onMultiLoginClick(FragmentActivity activity, List passwordLoginOptions, View v) {
        showLoginOptions(activity, passwordLoginOptions);
    }

    private void onSingleLoginClick(FragmentActivity activity, LoginOption forgotPasswordOption, View v) {
        runOption(activity, forgotPasswordOption);
    }

    private void onSubmitClick(FragmentActivity activity, View view, TextInputLayout usernameTextInputLayout, TextInputLayout passwordTextInputLayout, BooleanCallback passedCallback, View v) {
        userSubmitted = true;
        validateAndLogin(activity, view, usernameTextInputLayout, passwordTextInputLayout, passedCallback);
    }

    /**
     * Swaps the login dialog (tag "login") for a full-screen ScannerFragment under the same tag.
     * Because the transaction goes on the back stack, pressing back reverses the remove and brings
     * the login dialog back.
     */
    private static void showFullscreenPage(FragmentActivity activity, View v) {
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();

        Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("login");
        if (prev != null) {
            fragmentTransaction.remove(prev);
        }

        fragmentTransaction.addToBackStack(null);

        DialogFragment newFragment = new ScannerFragment();
        newFragment.setStyle(
            DialogFragment.STYLE_NO_TITLE,
            android.R.style.Theme_Black_NoTitleBar_Fullscreen
        );
        newFragment.show(fragmentTransaction, "login");
    }

    /**
     * The index of the clicked row maps straight into the option list, since the labels were built
     * in the same order.
     */
    private void onOptionSelected(List passwordLoginOptions, FragmentActivity activity, DialogInterface dialog, int which) {
        LoginOption selectedOption = (LoginOption)passwordLoginOptions.get(which);
        runOption(activity, selectedOption);
    }

    /**
     * A static entry point for FormClickListener to reach the private submit handler.
     */
    public static void forwardSubmit(LoginFragment loginFragment, FragmentActivity activity, View view, TextInputLayout usernameTextInputLayout, TextInputLayout passwordTextInputLayout, BooleanCallback passedCallback, View v) {
        loginFragment.onSubmitClick(activity, view, usernameTextInputLayout, passwordTextInputLayout, passedCallback, v);
    }

    /**
     * Saved values let attemptSilentLogin log in again with username and password when the token
     * path fails.
     */
    private void saveCredentials(String username, String password) {
        SyncPrefs.putPref("Sync_username", username);
        SyncPrefs.putPref("Sync_password", password);
    }

    private void showLoginOptions(FragmentActivity activity, List<LoginOption> passwordLoginOptions) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(StringRes.account_help);

        ArrayList<String> labels = new ArrayList(3);
        for (LoginOption option : passwordLoginOptions) {
            labels.add(option.getLabel());
        }

        // Each row click runs the matching option. The Cancel button has no listener and only
        // closes the chooser.
        DialogInterface.OnClickListener listener = (dialog, which) -> onOptionSelected(passwordLoginOptions, activity, dialog, which);
        builder.setItems(labels.toArray(new String[labels.size()]), listener);

        builder.setNegativeButton(StringRes.cancel, null);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * With these keys gone, the credential fallback in attemptSilentLogin is skipped.
     */
    @Override
    public void clearSavedCredentials() {
        SyncPrefs.removePref("Sync_username");
        SyncPrefs.removePref("Sync_password");
    }

    @Override
    protected void syncWithMap(Activity activity, BooleanCallback callback) {
        // Starts the sync task with an empty parameter map.
        Map<String, String> paramsMap = Collections.emptyMap();
        ProfileUpdater task = this.createSyncTask(activity, callback);
        task.update(paramsMap);
    }

    protected void runOption(FragmentActivity activity, LoginOption passwordLoginOption) {
        passwordLoginOption.open(activity);
    }

    /**
     * Credentials are saved only when the server reports success. The status code passed to
     * onResult is not used. A transport failure shows a generic error snackbar and reports false.
     */
    protected void loginWithCredentials(Context context, String username, String password, BooleanCallback callback) {
        SyncLoginRequest.login(context, username, password, new SyncLoginRequest.LoginCallback() {
            @Override
            public void onResult(boolean success, int code) {
                if (success) {
                    saveCredentials(username, password);
                }
                callback.onResult(success);
            }

            @Override
            public void onFailure() {
                SnackbarBuilder.create().message(SemanticStrings.getLoginErrorGenericMessage())
                    .duration(MessageView.ToastDuration.LONG)
                    .show();
                callback.onResult(Boolean.FALSE);
            }
        });
    }

    /**
     * The layout is inflated without attaching it to the container, so the caller decides where it
     * goes.
     */
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(LayoutRes.login_dialog, container, false);
    }

    /**
     * Options are added in a fixed order (password reset, support, sign-up, magic link), each only
     * when its URL or feature is configured. This gives zero to four entries, and the count
     * decides how setupViews shows the help button.
     */
    protected List<LoginOption> buildLoginOptions() {
        ArrayList<LoginOption> options = new ArrayList<>();
        PasswordResetUrls urls = new PasswordResetUrls();

        if (urls.isPasswordRecoveryEnabled()) {
            LoginOption passwordResetOption = new LoginOption(SemanticStrings.getLoginDialogForgotPasswordText(), urls.buildPasswordResetUrl(appKey));
            passwordResetOption.setExternal(AppConfig.isPasswordRecoveryOpenExternal());
            options.add(passwordResetOption);
        }

        if (urls.hasSupportUrl()) {
            // The support entry is a WebLoginOption, so choosing it opens an email composer
            // instead of a link.
            LoginOption supportOption = new WebLoginOption(SemanticStrings.getLoginDialogSupportText(), urls.getSupportUrl());
            options.add(supportOption);
        }

        if (urls.hasSignupUrl()) {
            LoginOption signupOption = new LoginOption(SemanticStrings.getLoginDialogSignUpText(), urls.getSignupUrl());
            signupOption.setExternal(AppConfig.isSignupOpenExternal());
            options.add(signupOption);
        }

        // Login with magic link
        if (urls.isPasswordlessLoginEnabled()) {
            LoginOption magicLinkOption = new MagicLinkOption(SemanticStrings.getAccountHelpActionPasswordlessLoginButton(), null); // Null url since it can't navigate
            options.add(magicLinkOption);
        }

        return (List)options;
    }

    public BooleanCallback getCallback() {
        return callback;
    }

    /**
     * A missing field reads as "" and whitespace is trimmed. An input of "   " becomes "", which
     * validateFields then rejects as empty.
     */
    protected String readEditText(EditText editText) {
        String text;

        if (editText == null) {
            text = "";
        } else {
            text = editText.getText().toString().trim();
        }

        return text;
    }

    protected String readEditTextFrom(View base, EditText editText) {
        String text;

        if (editText == null) {
            text = "";
        } else {
            text = editText.getText().toString().trim();
        }

        return text;
    }

    /**
     * Returns silently when ApiSigning.requireNetwork() reports no network. Otherwise it validates
     * both fields, shows a progress dialog and starts the credential login.
     */
    protected void validateAndLogin(FragmentActivity activity, View view, TextInputLayout usernameTextInputLayout, TextInputLayout passwordTextInputLayout, BooleanCallback passedCallback) {
        if (!ApiSigning.requireNetwork()) {
            return;
        }

        String username = readEditTextFrom(view, usernameTextInputLayout.getEditText());
        String password = readEditText(passwordTextInputLayout.getEditText());

        boolean valid = validateFields(view, usernameTextInputLayout, passwordTextInputLayout, username, password);

        if(valid) {  // attempt login
            DialogFragment progressDialog = DialogProvider.createProgressDialog(activity.getString(StringRes.logging_in), 0);
            progressDialog.show(activity.getSupportFragmentManager(), null);
            // passedCallback here is the dialog's deliverResult, so a successful login closes the
            // progress dialog and then the login dialog.
            loginWithCredentials(activity, username, password, (Boolean success) -> onLoginFinished(progressDialog, activity, passedCallback, success));
        } else {
            // A rejected form counts as not submitted, so closing the dialog afterwards reports a
            // cancel.
            userSubmitted = false;
        }
    }

    /**
     * Wires the inflated login form: title, hints, password masking, help options, submit, the
     * scanner button and the button-row layout. The same callback is threaded through both the
     * keyboard submit and the button submit paths.
     */
    public void setupViews(FragmentActivity activity, View view, BooleanCallback passedCallback) {
        TextView titleTextView = view.findViewById(ResourceIds.login_title);
        titleTextView.setText(SemanticStrings.getLoginTitle());

        TextInputLayout usernameTextInputLayout = view.findViewById(ResourceIds.username_input_layout);
        TextInputLayout passwordTextInputLayout = view.findViewById(ResourceIds.password_input_layout);

        EditText usernameEditText = usernameTextInputLayout.getEditText();
        EditText passwordEditText = passwordTextInputLayout.getEditText();

        // When FeatureFlags is enabled, the fields are prefilled from the debug_username and
        // debug_password string resources, but only if each string has text.
        if (FeatureFlags.isEnabled()) {
            String username = Controller.getAppContext().getString(StringRes.debug_username);
            String password = Controller.getAppContext().getString(StringRes.debug_password);
            if (usernameEditText != null && AppUtil.hasText(username)) usernameEditText.setText(username);
            if (passwordEditText != null && AppUtil.hasText(password)) passwordEditText.setText(password);
        }

        if (passwordEditText != null) {
            // Configuration decides whether the password is typed as plain visible text or masked
            // with the password variation.
            if (AppConfig.isPasswordInputTextShown()) {
                passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT);
            } else {
                passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }

            passwordEditText.setOnEditorActionListener((v, actionId, event) -> onEditorAction(activity, view, usernameTextInputLayout, passwordTextInputLayout, passedCallback, v, actionId, event));
        }

        usernameTextInputLayout.setHint(SemanticStrings.getLoginHintUsername());
        passwordTextInputLayout.setHint(SemanticStrings.getLoginHintPassword());

        Button helpButton = view.findViewById(ResourceIds.account_help_button);
        // More than one option shows a generic account-help label that opens a chooser. Exactly
        // one option uses its own label and runs it directly. No options hide the button.
        List<LoginOption> passwordLoginOptions = buildLoginOptions();
        if (passwordLoginOptions.size() > 1) {
            helpButton.setText(SemanticStrings.getLoginDialogAccountHelpText().toUpperCase());
            helpButton.setOnClickListener((v) -> onMultiLoginClick(activity, passwordLoginOptions, v));
        } else if (passwordLoginOptions.size() == 1) {
            LoginOption forgotPasswordOption = passwordLoginOptions.get(0);
            helpButton.setText(forgotPasswordOption.getLabel().toUpperCase());
            helpButton.setOnClickListener((v) -> onSingleLoginClick(activity, forgotPasswordOption, v));
        } else {
            helpButton.setVisibility(View.GONE);
        }

        Button submitButton = view.findViewById(ResourceIds.login_button);
        submitButton.setOnClickListener(new FormClickListener(this, activity, view, usernameTextInputLayout, passwordTextInputLayout, passedCallback));

        prefillScannerCode(view);
        Button scannerButton = view.findViewById(ResourceIds.scanner_button);
        // Either scanner setting turns on the button, which swaps in the full-screen scanner.
        if (AppConfig.isLoginScannerEnabled() || AppConfig.isLoginScannerPasswordScanned()) {
            scannerButton.setText(SemanticStrings.getLoginMethodScanner());
            scannerButton.setVisibility(View.VISIBLE);
            scannerButton.setOnClickListener((v) -> showFullscreenPage(activity, v));
        } else {
            scannerButton.setVisibility(View.GONE);
        }

        // With the help button gone, the scanner and submit buttons are set to wrap their content
        // and the row switches to horizontal, so they sit side by side.
        if (helpButton.getVisibility() == View.GONE) {
            LinearLayout buttonRow = view.findViewById(ResourceIds.button_row);
            ViewGroup.LayoutParams scannerParams = scannerButton.getLayoutParams();
            scannerParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            scannerParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            scannerButton.setLayoutParams(scannerParams);

            ViewGroup.LayoutParams submitParams = submitButton.getLayoutParams();
            submitParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            submitParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            submitButton.setLayoutParams(submitParams);

            buttonRow.setOrientation(LinearLayout.HORIZONTAL);
        }
    }

    /**
     * The scanned code goes into the password field when the password-scanned setting is on and
     * that field exists. Otherwise it goes into the username field. If nothing is stored, the
     * empty default is written, which replaces any text already there.
     */
    protected void prefillScannerCode(View view) {
        if (AppConfig.isLoginScannerEnabled() || AppConfig.isLoginScannerPasswordScanned()) {
            String scannerCode = SyncPrefs.getPref("pref_scanner_code", "");

            TextInputLayout passwordTextInputLayout = view.findViewById(ResourceIds.password_input_layout);
            TextInputLayout usernameTextInputLayout = view.findViewById(ResourceIds.username_input_layout);
            EditText passwordEditText = passwordTextInputLayout.getEditText();
            EditText usernameEditText = usernameTextInputLayout.getEditText();

            if (passwordEditText != null && AppConfig.isLoginScannerPasswordScanned()) {
                passwordEditText.setText(scannerCode);
            } else {
                if (usernameEditText != null) {
                    usernameEditText.setText(scannerCode);
                }
            }
        }
    }

    @Override
    public void startLogin(FragmentActivity activity, BooleanCallback passedCallback) {
        // Passing true means a failed silent login reports false, which is what makes
        // onSilentLoginResult show the prompt.
        tryAutoLogin((Boolean autoLoginSuccess) -> onSilentLoginResult(passedCallback, activity, autoLoginSuccess), true);
    }

    /**
     * A null or false result stores the caller's callback on this instance and shows the login
     * dialog. The dialog is posted to the UI thread because the result can arrive on the
     * background executor thread.
     */
    private void onSilentLoginResult(BooleanCallback passedCallback, FragmentActivity activity, Boolean autoLoginSuccess) {
        if (autoLoginSuccess != null && autoLoginSuccess) {
            passedCallback.onResult(Boolean.TRUE);
        } else {
            this.callback = passedCallback;
            AppUtil.runOnUiThread(() -> showLoginPrompt(activity));
        }
    }

    protected boolean validateFields(View view, TextInputLayout usernameTextInputLayout, TextInputLayout passwordTextInputLayout, String username, String password) {
        // Errors from an earlier attempt are cleared first.
        usernameTextInputLayout.setErrorEnabled(false);
        passwordTextInputLayout.setErrorEnabled(false);

        boolean error = false;
        // Both fields are checked, so both errors can show at once. For example, username "" with
        // password "x" flags only the username and returns false.
        if (TextUtils.isEmpty(username)) {
            usernameTextInputLayout.setError(SemanticStrings.getLoginErrorMandatoryUsername());
            error = true;
        }

        if (TextUtils.isEmpty(password)) {
            passwordTextInputLayout.setError(SemanticStrings.getLoginErrorMandatoryPassword());
            error = true;
        }

        return !error;
    }

    // This just means that we are going to try auto login
    @Override
    public boolean tryAutoLogin(BooleanCallback passedCallback, boolean attemptFullLogon) {
        // The outcome comes back only through passedCallback. The returned true does not depend on
        // it.
        BackgroundExecutor.getInstance()
            .execute(
                () -> attemptSilentLogin(passedCallback, attemptFullLogon)
            );
        return true;
    }

    private static void showLoginPrompt(FragmentActivity activity) {
        // Each new prompt starts as not submitted. The tag "login" is the one showFullscreenPage
        // looks up to remove this dialog.
        userSubmitted = false;
        new LoginFragment.LoginDialogFragment().showIn(activity.getSupportFragmentManager(), "login");
    }

    protected static class WebLoginOption extends LoginOption {
        public WebLoginOption(String label, String url) {
            super(label, url);
        }

        @Override
        public void open(FragmentActivity activity) {
            // The url is passed as the single recipient of an email, with no subject, body or
            // attachment.
            AppUtil.sendEmail(activity, new String[]{url}, (String)null, (String)null, (File)null, (String)null);
        }
    }

    /**
     * Opens a dialog asking for an email address and requests a passwordless login link for it.
     * The url passed in is not used.
     */
    protected static class MagicLinkOption extends LoginOption {
        public MagicLinkOption(String label, String url) {
            super(label, url);
        }

        /**
         * Dismisses the progress dialog and shows a long snackbar: a "sent" message on success and
         * a generic error otherwise. The request and response objects are not read.
         */
        private static void onMagicLinkSent(DialogFragment progressDialog, boolean success, ApiRequest request, JSONObject response) {
            progressDialog.dismissAllowingStateLoss();
            SnackbarBuilder messageView = SnackbarBuilder.create().duration(MessageView.ToastDuration.LONG);

            if (success) {
                messageView.message(SemanticStrings.getAccountHelpActionPasswordlessLoginSent());
            } else {
                messageView.message(StringRes.generic_error);
            }

            messageView.show();
        }

        /**
         * Only the positive button sends, and only while the dialog view is still reachable
         * through the weak reference. Either button then closes the dialog.
         */
        private void onDialogButton(WeakReference<View> viewWk, DialogInterface dialog, int which) {
            View view = viewWk.get();

            if (DialogInterface.BUTTON_POSITIVE == which && view != null) {
                EditText emailEditText = view.findViewById(ResourceIds.email_edit_text);

                if (emailEditText != null) {
                    sendMagicLink(emailEditText.getText().toString());
                }
            }

            dialog.dismiss();
        }

        private void sendMagicLink(String email) {
			// The email is stored under Sync_passwordless_email before the request is sent, so it
			// is kept even if the request fails.
			SyncPrefs.putPref("Sync_passwordless_email", email);
			Map<String, Object> params = new HashMap();
			params.put("email", email);

			DialogFragment progressDialog = DialogProvider.createProgressDialog();
			AuthApiRequest.create(ApiEndpoint.magic_link)
				.withParams(params)
				.asJson()
				.withObjectHandler((boolean x, ApiRequest y, JSONObject z) -> onMagicLinkSent(progressDialog, x, y, z))
				.enqueue();
		}

        @Override
        public void open(FragmentActivity activity) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            View magicLinkView = inflater.inflate(LayoutRes.dialog_magic_link, null);

            // The listener holds the view through a WeakReference, so the button callback does not
            // keep the inflated view alive.
            WeakReference<View> viewWk = new WeakReference<>(magicLinkView);
            DialogInterface.OnClickListener onClickListener = (dialog, which) -> onDialogButton(viewWk, dialog, which);

            new AlertDialog.Builder(activity)
                .setTitle(StringRes.passwordless_login_title)
                .setView(magicLinkView)
                .setNegativeButton(StringRes.cancel, onClickListener)
                .setPositiveButton(StringRes.send, onClickListener)
                .show();
        }
    }
}
