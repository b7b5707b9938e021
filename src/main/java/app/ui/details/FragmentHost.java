package app.ui.details;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import app.events.Nav;
import app.model.types.FragmentMode;
import com.selbero.azimov.Controller;

/**
 * Exposes the fragment host context; handleBackPress returns whether the back press was handled.
 */
public interface FragmentHost {
    Nav getStatusHolder();

    FragmentActivity getActivity();

    CharSequence getTitle();

    FragmentMode getOptions();

    Context getContext();

    boolean handleBackPress();

    void applyOptions(FragmentMode mode);

    /** The navigation that opened the fragment, under the name most screens call it by. */
    default Nav getNav() {
        return getStatusHolder();
    }

    default Context getAppContext() {
        return Controller.getAppContext();
    }

    /** The application context, taken from the controller when no activity is attached. */
    default Context getHostContext() {
        return getActivity() != null ? getActivity().getApplicationContext() : Controller.getAppContext();
    }

    /** The context that themed lookups use: the fragment's own while attached. */
    default Context getThemeContext() {
        return getContext() != null ? getContext() : Controller.getAppContext();
    }
}
