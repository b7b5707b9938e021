/*
 * Loads the create-account field definitions, keeps them across state saves and submits the
 * filled-in fields. restoreState takes the fields from the saved Bundle, or else builds them on a
 * background executor and hands them to the UI thread. createAccount shows a loading dialog and
 * maps the API result to either onAccountCreated or dismissDialog.
 */
package createaccount;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Collection;

import app.config.AppConfig;

import signup.fields.CreateAccountFieldFactory;
import signup.fields.FormField;

import app.sync.AttendeeApi;
import app.sync.BackgroundExecutor;

import app.util.AppUtil;

import presenter.BasePresenter;

public class CreateAccountPresenter extends BasePresenter<CreateAccountView> {
    private static final String BUNDLE_KEY = "com.pritelor.screen.createaccount.CreateAccountPresenter";
    private final Handler handler;
    private final CreateAccountFieldFactory fieldFactory = new CreateAccountFieldFactory();
    /**
     * Null until restored or loaded; a non-null list stops restoreState from loading again and is
     * what saveState writes.
     */
    private ArrayList<FormField> fields;

    public CreateAccountPresenter(Activity activity) {
        this.handler = new Handler(activity.getMainLooper());
    }

    private void showFields(ArrayList<FormField> fieldList) {
        CreateAccountView view = getView();
        if (view != null) {
            view.setData(fieldList);
        }
    }

    private void onFieldsLoaded(ArrayList<FormField> fieldList) {
        this.fields = fieldList;
        // The list is stored before the post, so a state save that happens before the view update
        // still keeps it.
        handler.post(() -> showFields(fieldList));
    }

    private void loadFields() {
        ArrayList<FormField> fieldList = fieldFactory.createFields(AppConfig.getCreateAccountFields());

        AppUtil.runOnUiThread(() -> onFieldsLoaded(fieldList));
    }

    private void onCreateResult(Boolean success) {
        AppUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CreateAccountView view = getView();
                if (view == null) {
                    return;
                }

                // A null result counts as failure, just like false; only true closes the screen.
                if (success != null && success) {
                    view.onAccountCreated();
                } else {
                    view.dismissDialog();
                }
            }
        });
    }

    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            this.fields = savedInstanceState.getParcelableArrayList(BUNDLE_KEY);

            CreateAccountView view = getView();
            if (view != null) {
                view.setData(fields);
            }
        }

        // Also covers a Bundle with no entry under the key, where getParcelableArrayList yields
        // null and loading starts.
        if (this.fields == null) {
            BackgroundExecutor.getInstance().execute(() -> loadFields());
        }
    }

    public void saveState(Bundle outState) {
        if (outState != null) {
            outState.putParcelableArrayList(BUNDLE_KEY, this.fields);
        }
    }

    public void createAccount(Collection<FormField> fieldValues) {
        CreateAccountView view = getView();
        if (view != null) {
            view.initDialog();
        }
        // onCreateResult moves the result onto the UI thread before touching the view, whichever
        // thread the API calls back on.
        AttendeeApi.getInstance().onAttendeesLoaded(fieldValues, this::onCreateResult);
    }
}
