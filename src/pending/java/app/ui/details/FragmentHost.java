package app.ui.details;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import app.events.Nav;
import app.state.FragmentMode;

/**
 * Exposes the fragment host context; getPages returns a boolean despite its name.
 */
public interface FragmentHost {
    Nav getStatusHolder();

    FragmentActivity getActivity();

    CharSequence getTitle();

    FragmentMode getOptions();

    Context getContext();

    boolean getPages();

    void applyOptions(FragmentMode mode);
}
