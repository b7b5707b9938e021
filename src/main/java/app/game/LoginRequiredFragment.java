package app.game;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.selbero.azimov.view.emptyview.EmptyView;

import app.events.Nav;
import app.res2.StringRes;
import app.util.ReplaceInfoUtil;

/**
 * The one game page shown to a user who is not signed in, or when there are no tabs: it asks the
 * user to log in and opens the login screen.
 */
public class LoginRequiredFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EmptyView view = new EmptyView(inflater.getContext());
        EmptyView.Builder.of(view)
                .title(StringRes.LOGIN_REQUIRED_TITLE)
                .button(v -> ReplaceInfoUtil.post(new Nav("/login")), getString(StringRes.login))
                .build();
        return view;
    }
}
