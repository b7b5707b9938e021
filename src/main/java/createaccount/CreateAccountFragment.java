/*
 * Shows a sign-up form inside a fragment and passes its field values to a presenter. onViewCreated
 * builds a GenericCreateAccountBinder in the form container and wires the submit button.
 * onActivityCreated then asks the presenter to restore saved fields or load new ones, and the
 * presenter calls back through setData, initDialog, dismissDialog and onAccountCreated. The form
 * view and the loading dialog are the state these callbacks share; either may be null, so each
 * callback checks before using it.
 */
package createaccount;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.DialogFragment;

import com.pritelor.screen.createaccount.fieldview.DefaultFieldViewFactory;

import mvp.BaseFragment;

import java.util.List;

import app.config.SemanticStrings;

import app.res2.LayoutRes;
import app.res2.MenuRes;
import app.res2.ResourceIds;

import signup.fields.FormField;

import form.validation.DefaultValidatorFactory;

import app.controller.DialogProvider;

public class CreateAccountFragment extends BaseFragment<CreateAccountView, CreateAccountPresenter>
        implements CreateAccountView {

    /**
     * Null before onViewCreated and after onDestroy; setData and the submit listener do nothing
     * while it is null.
     */
    private FieldForm formView;
    /**
     * Set only by initDialog and never cleared, so every later dismiss call reaches the same
     * dialog.
     */
    private DialogFragment loadingDialog;

    private void goBack() {
        ComponentActivity activity = getActivity();
        if (activity != null) {
            // Leaves the screen by the back path; does nothing once the fragment is detached.
            activity.onBackPressed();
        }
    }

    @Override
    public void initDialog() {
        loadingDialog = DialogProvider.showLoadingDialog();
    }

    @Override
    protected CreateAccountPresenter createPresenter() {
        return new CreateAccountPresenter(getActivity());
    }

    @Override
    public void onAccountCreated() {
        if (loadingDialog != null) {
            // dismissAllowingStateLoss lets the result arrive after the fragment state has been
            // saved without throwing.
            loadingDialog.dismissAllowingStateLoss();
        }

        goBack();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onViewCreated, so the form view exists when the presenter pushes restored
        // fields back through setData.
        presenter.restoreState(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes items already in the menu so only the create-account items are shown.
        menu.clear();
        inflater.inflate(MenuRes.menu_create_account, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(LayoutRes.fragment_create_account, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        formView = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ResourceIds.menu_close) {
            goBack();
        }

        // Returns true for every item, so a selection is always treated as handled here, not only
        // the close item.
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        presenter.saveState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ViewGroup formContainer = (ViewGroup)view.findViewById(
                ResourceIds.form_container
        );

        DefaultFieldViewFactory factory = new DefaultFieldViewFactory(getContext());
        DefaultValidatorFactory validatorFactory = new DefaultValidatorFactory();
        formView = new GenericCreateAccountBinder(formContainer, factory, validatorFactory);

        Button submitButton = (Button)view.findViewById(
                ResourceIds.submit_button
        );

        submitButton.setText(SemanticStrings.getCreateAccountSubmitButtonTitle());
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An invalid form stops here: isValid has already shown its errors, so nothing is
                // sent and no loading dialog opens.
                if (formView == null || !formView.isValid()) {
                    return;
                }

                presenter.createAccount(formView.getFields());
            }
        });
    }

    @Override
    public void setData(List<FormField> fields) {
        if (formView != null) {
            formView.setFields(fields);
        }
    }

    @Override
    public void dismissDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismissAllowingStateLoss();
        }
    }

    @Override
    protected CreateAccountView getMvpView() {
        return this;
    }
}
