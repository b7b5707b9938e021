/*
 * Base fragment that reads its navigation from the "navigation" Uri argument and exposes it as a
 * Nav through getStatusHolder and getTitle. Subclasses opt into event bus registration through two
 * boolean hooks. usesEventBus keeps the fragment registered from onActivityCreated until
 * onDestroyView. usesEventBusOnResume keeps it registered only from onResume to onPause.
 * getAppContext still returns a context after the fragment has left its activity.
 */
package app.screens2;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.bus.EventBus;
import app.events.Nav;
import app.model.types.FragmentMode;
import app.res2.ResIdsFirst;
import app.ui.details.FragmentHost;

import com.selbero.azimov.Controller;
import com.selbero.azimov.model.ThemeResources;

public abstract class BaseNavFragment2 extends Fragment implements FragmentHost {

    /**
     * Builds a new Nav on every call, so callers never share an instance; returns null when there
     * are no arguments or no Uri under "navigation".
     */
    public Nav parseNavigation() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            Uri uri = bundle.getParcelable("navigation");
            if (uri != null) {
                return new Nav(uri);
            }
        }
        return null;
    }

    @Override
    public Nav getStatusHolder() {
        return parseNavigation();
    }

    /**
     * Gets the title for the fragment.
     *
     * @return the title for the fragment
     */
    @Override
    public CharSequence getTitle() {
        // Precondition: the arguments must hold a navigation Uri, since the result of
        // parseNavigation is dereferenced without a null check.
        return parseNavigation().getTitle();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // restore the state
        restoreState(savedInstanceState);

        // Paired with the unregister in onDestroyView; a subclass returning true must keep
        // returning true so both calls happen.
        if (usesEventBus()) {
            EventBus.register(this);
        }
    }

    protected void restoreState(Bundle s) {
        // do nothing by default
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (usesEventBus()) {
            EventBus.unregister(this);
        }
    }

    /**
     * Overriding both hooks to true would register the fragment twice.
     */
    public boolean usesEventBus() {
        return false;
    }

    public boolean usesEventBusOnResume() {
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Unregistering in onPause balances the register in onResume, so the fragment gets no
        // events while paused.
        if (usesEventBusOnResume()) {
            EventBus.unregister(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (usesEventBusOnResume()) {
            EventBus.register(this);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (shouldShowHint()) {
            // apply the theme colour resource
            int resourceId = ResIdsFirst.theme_color;
            ThemeResources.getColorRes(getAppContext(), resourceId);
        }
    }

    protected boolean shouldShowHint() {
        return false;
    }

    @Override
    public boolean handleBackPress() {
        return false;
    }

    @Override
    public void applyOptions(FragmentMode so) {

    }

    @Override
    public Context getAppContext() {
        // Once detached, getActivity is null, so the application context comes from the Controller
        // singleton.
        if (getActivity() != null) {
            return getActivity().getApplicationContext();
        } else {
            return Controller.getInstance().getApplicationContext();
        }
    }

    /**
     * Gets the options.
     *
     * @return the options
     */
    @Override
    public FragmentMode getOptions() {
        return FragmentMode.INDEPENDENT;
    }
}
