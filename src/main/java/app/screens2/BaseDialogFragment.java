package app.screens2;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import app.bus.EventBus;
import app.events.Nav;
import app.model.types.FragmentMode;
import app.ui.details.FragmentHost;
import com.selbero.azimov.Controller;

/**
 * Base for screens that can show inline or as a dialog: reads its navigation from the
 * "navigation" Uri argument, restores its state once the activity is created and, when a subclass
 * asks for it, is registered on the event bus while resumed.
 */
public abstract class BaseDialogFragment extends DialogFragment implements FragmentHost {
    private Nav navigation;

    /** The navigation of the "navigation" argument, parsed once; null without one. */
    public Nav readNavigation() {
        if (navigation == null && getArguments() != null) {
            Uri uri = getArguments().getParcelable("navigation");
            if (uri != null) {
                navigation = new Nav(uri);
            }
        }
        return navigation;
    }

    @Override
    public Nav getStatusHolder() {
        return readNavigation();
    }

    @Override
    public CharSequence getTitle() {
        Nav nav = readNavigation();
        return nav != null ? nav.getTitle() : null;
    }

    /** True while the fragment shows as a dialog, which then holds its own action bar. */
    public boolean hasActionBar() {
        return getShowsDialog() && getDialog() != null;
    }

    /** The fragment's context while attached, else the application's. */
    public Context getSafeContext() {
        return getContext() != null ? getContext() : Controller.getAppContext();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        restoreState(savedInstanceState);
    }

    protected void restoreState(Bundle state) {
        // nothing to restore by default
    }

    /** The host activity's action bar, or null. */
    public ActionBar getActionBar() {
        return getActivity() instanceof AppCompatActivity ? ((AppCompatActivity) getActivity()).getSupportActionBar() : null;
    }

    public void setSubtitle(CharSequence subtitle) {
        ActionBar bar = getActionBar();
        if (bar != null) {
            bar.setSubtitle(subtitle);
        }
    }

    public boolean isBusRegisteredOnResume() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isBusRegisteredOnResume()) {
            EventBus.register(this);
        }
    }

    @Override
    public void onPause() {
        if (isBusRegisteredOnResume()) {
            EventBus.unregister(this);
        }
        super.onPause();
    }

    @Override
    public boolean handleBackPress() {
        return false;
    }

    @Override
    public FragmentMode getOptions() {
        return FragmentMode.INDEPENDENT;
    }

    @Override
    public void applyOptions(FragmentMode mode) {
    }
}
