package app.screens2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import app.res2.LayoutRes;
import app.res2.ResourceIds;

import app.util.ViewUtil;

/**
 * Base list fragment by default has the list and text.
 *
 */
public abstract class BaseListFragment extends BaseDialogFragment {
    private View loadingView;
    private View contentView;

    public ListView getListView() {
        // The layout must contain android.R.id.list. getView is null before onCreateView and after
        // the view is destroyed.
        return getView().findViewById(android.R.id.list);
    }

    protected void setListAdapter(ListAdapter adapter) {
        getListView().setAdapter(adapter);
    }

    /**
     * Switch between the loading view and the content view
     *
     * @param loaded true shows the content view, false shows the loading view
     */
    public void setLoaded(boolean loaded) {
        // Both views are found in onViewCreated. Before that, this does nothing.
        if (loadingView != null && contentView != null) {
            if (!loaded) {
                contentView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
            } else {
                loadingView.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
            }
        }
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getListView() != null) {
            // configure the list view
            ViewUtil.configureListView(getActivity(), getListView(), true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.listFragment, container, false);
        
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // if we have a listview, assign no listadapter
        if (this.getListView() != null) {
            // The adapter is cleared so the list drops its reference when the view is torn down.
            this.setListAdapter(null);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadingView = view.findViewById(ResourceIds.loadingView);
        contentView = view.findViewById(android.R.id.list);
    }
}
