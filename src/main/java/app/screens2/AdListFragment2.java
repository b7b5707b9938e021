package app.screens2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.model.types.FragmentMode;
import app.res2.LayoutRes;
import app.res2.ResourceIds;
import app.ui.details.BottomBarHost;
import app.util.BottomBarLocator;

import com.selbero.azimov.view.AzimovAdListView;
import com.selbero.azimov.view.BottomBarView;

/**
 * Base class for Ad List Fragment.
 */
public abstract class AdListFragment2 extends BaseFragment {

    /**
     * The ad list.
     */
    protected AzimovAdListView<BaseAdapter> adList;

    /**
     * The presenter.
     */
    protected BottomBarHost presenter;

    /**
     * Attach bottom bar.
     */
    protected void attachBottomBar(View v) {
        if (v != null) {
            BottomBarView b = BottomBarLocator.findBottomBar(v, ResourceIds.bottom_bar);
            // Passes null to the presenter when the layout has no bottom bar.
            presenter.setBottomBar(b);
        }
    }

    /**
     * Set ListView's empty view
     */
    protected void setEmptyView() {
        // The presenter's bottom bar view doubles as the list's empty view.
        final View bar = presenter.getBottomBarView();
        adList.setEmptyView(bar);
    }

    /**
     * Attach floating container.
     */
    protected void attachFloatingContainer(View v) {
        if (v != null) {
            ViewGroup c = v.findViewById(ResourceIds.floating_container);
            presenter.attachTo(c);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View v = getView();

        // Without a view nothing is wired, and the list keeps no adapter.
        if (v == null) {
            return;
        }

        // add the presenter
        addLifecycle(presenter);

        attachFloatingContainer(v);

        attachBottomBar(v);

        // set the adapter
        adList.setAdapter(presenter.getAdapter());

        // set the empty view
        setEmptyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created in onCreate, so it exists before onActivityCreated uses it.
        presenter = createPresenter();
    }

    /**
     * Create a presenter.
     *
     * @return the presenter
     */
    protected abstract BottomBarHost createPresenter();

    /**
     * Override to build your own custom View. This is typically used in conjunction with {@link #onActivityCreated(android.os.Bundle)}.
     *
     * <p>If you return a View from here, you will later be called in {@link #onDestroyView} when the view is being released.
     *
     * @param inflater           The LayoutInflater object that can be used to inflate
     *                           any views in the fragment,
     * @param container          If non-null, this is the parent view that the fragment's
     *                           UI should be attached to.  The fragment should not add the view itself,
     *                           but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed from a previous saved state as given here.
     * @return Return the View for the fragment's UI, or null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.fragment_ad_list, container, false);
    }

    @Override
    public void onDestroy() {
        // reset the presenter
        presenter = null;

        super.onDestroy();
    }

    /**
     * Called when the fragment is visible to the user and actively running. This is generally
     * tied to {@link Activity#onStart() Activity.onStart} of the containing
     * Activity's lifecycle.
     */
    @Override
    public void onStart() {
        super.onStart();

        // adList is null until onViewCreated, so start and stop guard against a missing view.
        if (adList != null) {
            adList.start();
        }
    }

    /**
     * Called when the Fragment is no longer started.  This is generally
     * tied to {@link Activity#onStop() Activity.onStop} of the containing
     * Activity's lifecycle.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (adList != null) {
            adList.stop();
        }
    }

    /**
     * Called immediately after {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}
     * has returned, but before any saved state has been restored in to the view.
     * This gives subclasses a chance to initialize themselves once
     * they know their view hierarchy has been completely created.  The fragment's
     * view hierarchy is not however attached to its parent at this point.
     *
     * @param view               The View returned by {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // find the ad list
        adList = view.findViewById(ResourceIds.ad_list);
    }

    /**
     * Gets the options.
     *
     * @return the options
     */
    @Override
    public FragmentMode getOptions() {
        return FragmentMode.MASTER;
    }
}
