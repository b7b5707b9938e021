package app.ui.details;

import android.os.IBinder;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.events.Nav;
import com.selbero.azimov.view.BottomBarView;

import java.lang.ref.WeakReference;

/**
 * Screen contract giving access to nav, activity, bottom bar and a binder token; the fragment is
 * held through a weak reference, and extra lifecycle hooks can be added.
 */
public interface ScreenHost {
    Nav getStatusHolder();

    FragmentActivity getActivity();

    WeakReference<Fragment> getFragmentRef();

    BottomBarView getBottomBar();

    void refresh();

    IBinder getToken();

    void addLifecycle(LifecycleHooks hooks);
}
