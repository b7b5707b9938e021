/*
 * Shows an empty-state screen whose message comes from the ARG_EMPTY_TEXT argument; without that
 * argument the inflated layout is left unchanged.
 */
package app.screens2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selbero.azimov.view.emptyview.EmptyView;

import app.res2.LayoutRes;
import app.res2.ResourceIds;

public class EmptyStateFragment2 extends BaseFragment {

    public static final String ARG_EMPTY_TEXT = "ARG_EMPTY_TEXT";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.emptyState, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only the presence of the key is checked, so a key mapped to null still builds the view
        // with a null message and sets state 0.
        if (getArguments() != null && getArguments().containsKey(ARG_EMPTY_TEXT)) {
            final EmptyView emptyView = getView().findViewById(ResourceIds.emptyView);

            String emptyText = getArguments().getString(ARG_EMPTY_TEXT);
            EmptyView.Builder.of(emptyView)
                    .message(emptyText)
                    .build();
            emptyView.setState(0);
        }
    }
}
