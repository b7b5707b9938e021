package app.screens2;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.bus.EventBus;
import app.events.Nav;
import app.model.types.FragmentMode;
import app.ui.details.FragmentHost;
import app.ui.details.LifecycleHooks;
import app.util.FragmentHelper;

import com.selbero.azimov.Controller;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BaseFragment extends Fragment implements FragmentHost {

    /**
     * Weak references keep listeners from being held alive by the fragment. The copy-on-write list
     * lets listeners attach while a dispatch is iterating.
     */
    private List<WeakReference<LifecycleHooks>> lifecycleListeners = new CopyOnWriteArrayList<>();

    //  the status holder
    private Nav navigation = null;

    // if true, events are registered
    private boolean needsRegistration;

    /**
     * Attaches the lifecycle listener
     *
     * @param listener the listener
     * @param bundle   the instance state bundle if any
     */
    public void attachListener(LifecycleHooks listener, Bundle bundle) {
        lifecycleListeners.add(new WeakReference<>(listener));
        // onCreate is called right away on attach, because the fragment's own create event may
        // already have passed.
        listener.onCreate(bundle);
    }

    /**
     * Returns the support action bar
     *
     * @return the action bar
     */
    protected ActionBar getSupportActionBar() {
        FragmentActivity activity = getActivity();

        if (activity == null) {
            // Returns null before the fragment is attached to an activity.
            return null;
        }

        // Assumes the host activity is an AppCompatActivity.
        return ((AppCompatActivity)activity).getSupportActionBar();
    }

    /**
     * Returns true if this fragment is to be shown in a slave detail view
     *
     * @return true if on the slave side
     */
    protected final boolean isSlaveSide() {
        Bundle b = getArguments();

        if (b != null) {
            String side = b.getString("side");
            // Only the exact value "slave" counts. A missing or other side argument means false.
            return !TextUtils.isEmpty(side) && side.equals("slave");
        }

        return false;
    }

    /**
     * Dispatches the event to all the lifecycles
     *
     * @param bundle the bundle
     * @param event  the event type
     */
    protected void dispatchLifecycleEvent(Bundle bundle, LifecycleHooks.LifecycleEvent event) {

        Iterator<WeakReference<LifecycleHooks>> iterator = lifecycleListeners.iterator();
        // Cleared references are collected and removed afterwards, because the copy-on-write
        // iterator does not support remove().
        List<WeakReference<LifecycleHooks>> toRemove = new ArrayList<>();

        while (iterator.hasNext()) {
            WeakReference<LifecycleHooks> ref = iterator.next();
            LifecycleHooks hooks = ref.get();

            if (hooks != null) {
                switch (event) {
                    case create: {
                        hooks.onCreate(bundle);
                        break;
                    }
                    case resume: {
                        hooks.onResume();
                        break;
                    }
                    case pause: {
                        hooks.onPause();
                        break;
                    }
                    case save: {
                        hooks.onSave(bundle);
                        break;
                    }
                    case destroy: {
                        hooks.onDestroy();
                        break;
                    }
                    case start: {
                        hooks.onStart();
                        break;
                    }
                    case restore: {
                        hooks.onRestore(bundle);
                        break;
                    }
                    case stop: {
                        hooks.onStop();
                        break;
                    }
                }

            } else {
                // this listener was garbage collected
                toRemove.add(ref);
            }
        }

        // remove the listeners to remove
        lifecycleListeners.removeAll(toRemove);
    }

    /**
     * Registers to the event bus on start
     */
    protected void requireRegistration() {
        // sign up for registration on start
        needsRegistration = true;
    }

    /**
     * Binds the lifecycle functions for this fragment to an external entity
     *
     * @param cycle the lifecycle
     */
    public void addLifecycle(LifecycleHooks cycle) {
        // Same as attachListener with no saved state, so the listener's onCreate receives null.
        attachListener(cycle, null);
    }

    /**
     * Returns true if any attached lifecycle listener handled the back press.
     *
     * @return true if a listener handled it, false otherwise
     */
    @Override
    public boolean handleBackPress() {
        // Stops at the first listener that handles the back press. Cleared references are skipped,
        // not removed.
        for (WeakReference<LifecycleHooks> ref : lifecycleListeners) {
            LifecycleHooks hooks = ref.get();

            if (hooks != null) {
                if (hooks.onBackPressed()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns the navigation that created this fragment
     *
     * @return the navigation object
     */
    @Override
    public Nav getStatusHolder() {
        // Parsed from the "navigation" argument once and cached. If the argument is missing, it is
        // checked again on every call.
        if (navigation == null) {
            Bundle b = getArguments();

            if (b != null) {
                Uri nav = b.getParcelable("navigation");

                if (nav != null) {
                    this.navigation = new Nav(nav);
                }
            }
        }

        return navigation;
    }

    @Override
    public CharSequence getTitle() {
        Nav navigation = getStatusHolder();
        return navigation != null ? navigation.getTitle() : null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Fragments that keep the default of shouldRegisterOnCreate() are passed to
        // FragmentHelper.notifyFragment here.
        super.onActivityCreated(savedInstanceState);

        if (shouldRegisterOnCreate()) {
            FragmentHelper.notifyFragment(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every subclass takes part in the options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {

        // notify all the listeners
        dispatchLifecycleEvent(null, LifecycleHooks.LifecycleEvent.destroy);

        // clear the listeners
        lifecycleListeners.clear();

        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Listeners are paused before the fragment itself, mirroring resume, which runs after
        // super.
        dispatchLifecycleEvent(null, LifecycleHooks.LifecycleEvent.pause);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Dispatched after super, so listeners see a fully resumed fragment.
        dispatchLifecycleEvent(null, LifecycleHooks.LifecycleEvent.resume);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Listeners write their state into outState before the superclass saves it.
        dispatchLifecycleEvent(outState, LifecycleHooks.LifecycleEvent.save);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        // Registered only when requireRegistration() was called before start. It must be balanced
        // by the same check in onStop.
        if (needsRegistration) {
            EventBus.register(this);
        }

        super.onStart();

        dispatchLifecycleEvent(null, LifecycleHooks.LifecycleEvent.start);
    }

    @Override
    public void onStop() {
        if (needsRegistration) {
            // Uses the same flag as onStart, so unregistering happens only if registering did.
            EventBus.unregister(this);
        }

        dispatchLifecycleEvent(null, LifecycleHooks.LifecycleEvent.stop);
        super.onStop();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        dispatchLifecycleEvent(savedInstanceState, LifecycleHooks.LifecycleEvent.restore);
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public Context getAppContext() {
        // Always the process-wide context, never the activity.
        return Controller.getAppContext();
    }

    @Override
    public FragmentMode getOptions() {
        return FragmentMode.INDEPENDENT;
    }

    @Override
    public void applyOptions(FragmentMode options) {

    }

    protected boolean shouldRegisterOnCreate() {
        return true;
    }
}
