package createaccount;

import java.util.List;

import mvp.MvpView;
import signup.fields.FormField;

/**
 * Screen contract for account creation: field data plus a success callback.
 */
public interface CreateAccountView extends MvpView<List<FormField>> {
    void onAccountCreated();
}
