/*
 * Lets the user write one message for the current session and submit it. A text watcher enables
 * submit as soon as the field has any character, while the click handler still rejects blank text.
 * Submitting posts a ForumEvent, stores the trimmed text as a local message together with the copy
 * checkbox value, reports the send to ShareHelper and goes back. Cancel asks for confirmation only
 * when non-blank text would be lost. onStart hides the toolbar and shows the keyboard, and onStop
 * reverses both.
 */
package app.screens2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import app.bus.EventBus;

import app.config.AppConfig;
import app.config.SemanticStrings;

import app.res2.LayoutRes;
import app.res2.ResourceIds;
import app.res2.StringRes;

import forum.ForumEvent;

import app.sync.ShareHelper;

import app.model.types.FragmentMode;

import app.util.AppUtil;
import app.util.NavigationUtil;

import app.engagement.SessionLiveMessageTable;

public class ComposeMessageFragment extends BaseFragment {
    /**
     * Its checked state is stored with each message; when the config hides it, INVISIBLE keeps its
     * space in the layout and its state is still read on submit.
     */
    private CheckBox copyCheckBox;
    private EditText inputField;
    private TextView submitButton;
    private String subject;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.composeMessage, container, false);
    }

    /**
     * inputField is bound in onViewCreated, which runs before onStart, so focus and the keyboard
     * target an existing view; ADJUST_PAN pans the window to keep the field visible above the
     * keyboard.
     */
    @Override
    public void onStart() {
        AppUtil.hideToolbar(getActivity());
        inputField.requestFocus();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        AppUtil.showKeyboard(getActivity(), inputField);
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

        AppUtil.hideKeyboardForFragment(this);
        AppUtil.showToolbar(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        inputField = ((EditText)getView().findViewById(ResourceIds.composeInput));
        inputField.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(final CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(final CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(final Editable editable) {
                // Any character, spaces included, enables submit; the click handler then rejects
                // whitespace-only text.
                submitButton.setEnabled(editable.length() > 0);
            }
        });
        copyCheckBox = (CheckBox) getView().findViewById(ResourceIds.copyCheckbox);

        if (AppConfig.isAnonymousStreamCheckBoxHidden()) {
            copyCheckBox.setVisibility(View.INVISIBLE);
        }

        view.findViewById(ResourceIds.cancelButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // Whitespace-only input leaves at once without asking.
                if (!TextUtils.isEmpty(inputField.getText().toString().trim())) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(StringRes.discardTitle)
                            .setMessage(StringRes.discardMessage)
                            .setPositiveButton(StringRes.discard, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, final int which) {
                                    // Keep editing has no listener, so it only closes the dialog.
                                    navigateBack();
                                }
                            })
                            .setNegativeButton(StringRes.keepEditing, null)
                            .create()
                            .show();
                } else {
                    navigateBack();
                }
            }
        });
        submitButton = (TextView) view.findViewById(ResourceIds.submitButton);
        submitButton.setText(SemanticStrings.getSubmitLabel());
        // Starts disabled because the field starts empty; the watcher turns it on.
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // The empty check uses the trimmed text, so whitespace-only input is rejected here;
                // other input is posted trimmed.
                if (TextUtils.isEmpty(inputField.getText().toString().trim())) {
                    inputField.setError(getString(StringRes.inputRequired));
                } else {
                    EventBus.post(new ForumEvent());
                    // The subject is the session id, and the text stored is trimmed.
                    SessionLiveMessageTable.insertLocalMessage(getSubject(), inputField.getText().toString().trim(), SessionLiveMessageTable.MessageType.MESSAGE, null, copyCheckBox.isChecked());
                    ShareHelper.getInstance().onMessageSent(getActivity(), getSubject());
                    navigateBack();
                }
            }
        });
    }

    /**
     * The keyboard is hidden by onStop.
     */
    private void navigateBack() {
       NavigationUtil.handleBackPress(getActivity());
    }

    /**
     * Read from the nav info once and cached, so the insert and the share report use the same
     * session id.
     */
    private String getSubject() {
        if (this.subject == null) {
            this.subject = getStatusHolder().getSessionId();
        }
        return this.subject;
    }

    @Override
    public FragmentMode getOptions() {
        return FragmentMode.SLAVE;
    }
}
