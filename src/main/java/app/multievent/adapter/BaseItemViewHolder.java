/*
 * Base holder for event rows: bind sets a click listener that passes the bound view model to the
 * shared selection listener's loadProgram. Subclasses call super.bind before they fill their own
 * views.
 */
package app.multievent.adapter;

import android.view.View;

import app.event2.EventViewModel;
import search.EventSelectionListener;

class BaseItemViewHolder extends BaseViewHolder {

    private final EventSelectionListener listener;

    BaseItemViewHolder(View itemView, EventSelectionListener listener) {
        super(itemView);
        this.listener = listener;
    }

    private void onItemClicked(EventViewModel viewModel, View item) {
        listener.loadProgram(viewModel);
    }

    void bind(EventViewModel viewModel) {
        // The listener is set again on each bind, so a recycled row opens its latest item.
        itemView.setOnClickListener(item -> onItemClicked(viewModel, item));
    }
}
