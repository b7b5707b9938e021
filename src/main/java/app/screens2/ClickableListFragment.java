/*
 * Turns taps on event rows into a model refresh. The shared listener reads the row's event id and
 * records the tapped row's index in selectedIndex. It then calls onItemClick, which by default
 * refreshes the model with an Event for that id.
 */
package app.screens2;

import android.view.View;

import com.selbero.azimov.model.Event;

import adapters.EventCursorAdapter;
import app.util.ReplaceInfoUtil;

/**
 * The base class for the clickable list fragment
 */
public abstract class ClickableListFragment extends CursorListFragment {


    /**
     * The on click listener
     */
    protected View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            long id = EventCursorAdapter.tagToId(view);
            if (id > 0) {
                if (getListView() != null) {
                    // getPositionForView counts header rows, so the header count is subtracted:
                    // position 3 under one header gives index 2.
                    selectedIndex = getListView().getPositionForView(view);
                    selectedIndex -= getListView().getHeaderViewsCount();
                }
                onItemClick(id);
            }
        }
    };

    protected void onItemClick(long id) {
        ReplaceInfoUtil.refreshModel(new Event(id));
    }

}
