package app.ui.details;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selbero.azimov.view.BottomBarView;

/**
 * Bottom bar contract: exposes its view and adapter, receives the bar, and attaches to a parent;
 * lifecycle hooks stay optional.
 */
public interface BottomBarHost extends LifecycleHooks {
    View getBottomBarView();

    BaseAdapter getAdapter();

    void setBottomBar(BottomBarView bottomBar);

    void attachTo(ViewGroup parent);
}
