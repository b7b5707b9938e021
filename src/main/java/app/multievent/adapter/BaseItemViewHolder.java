package app.multievent.adapter;

import android.view.View;

import app.event2.EventViewModel;
import app.event2.ItemClickListener;

class BaseItemViewHolder extends BaseViewHolder {

    private final ItemClickListener listener;

    BaseItemViewHolder(View itemView, ItemClickListener listener) {
        super(itemView);
        this.listener = listener;
    }

    private void onItemClicked(EventViewModel viewModel, View item) {
        listener.onItemClick(viewModel);
    }

    /**
     * Subclasses must call super.bind so the click listener is replaced with the new item each
     * time the row is recycled.
     */
    void bind(EventViewModel viewModel) {
        itemView.setOnClickListener(item -> onItemClicked(viewModel, item));
    }
}
