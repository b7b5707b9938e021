/*
 * Event row that shows only an image. bind keeps the inherited click, then loads the background
 * image into item_image, with the event placeholder.
 */
package app.multievent.adapter;

import android.view.View;
import android.widget.ImageView;

import app.event2.EventViewModel;
import search.EventSelectionListener;
import res.DrawableIds;
import app.res2.ResourceIds;
import app.util.ImageLoader;

class IconViewHolder extends BaseItemViewHolder {

    private final ImageView iconView;

    IconViewHolder(View itemView, EventSelectionListener listener) {
        super(itemView, listener);

        iconView = itemView.findViewById(ResourceIds.item_image);
    }

    @Override
    void bind(EventViewModel viewModel) {
        // Without this call the row would lose the click handler that opens the event.
        super.bind(viewModel);
        ImageLoader.ImageRequest
            .forUri(iconView, viewModel.getBackgroundImage())
            .setPlaceholderRes(DrawableIds.event_placeholder)
            .load();
    }
}
