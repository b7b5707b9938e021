/*
 * Event tile with a thumbnail, a title and a subtitle. It looks up its views once. bind keeps the
 * inherited click, fills both text views' text and content description, then loads the thumb image
 * into tile_image with the tile placeholder.
 */
package app.multievent.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.event2.EventViewModel;
import search.EventSelectionListener;
import res.DrawableIds;
import app.res2.ResourceIds;
import app.util.ImageLoader;

class TileViewHolder extends BaseItemViewHolder {

    private final ImageView iconView;
    private final TextView primaryView;
    private final TextView secondaryView;

    TileViewHolder(View itemView, EventSelectionListener listener) {
        super(itemView, listener);

        iconView = itemView.findViewById(ResourceIds.tile_image);
        primaryView = itemView.findViewById(ResourceIds.item_title);
        secondaryView = itemView.findViewById(ResourceIds.item_subtitle);
    }

    @Override
    void bind(EventViewModel viewModel) {
        super.bind(viewModel);

        primaryView.setText(viewModel.getTitle());
        primaryView.setContentDescription(viewModel.getTitle());

        secondaryView.setText(viewModel.getSubtitle());
        secondaryView.setContentDescription(viewModel.getSubtitle());

        // Uses the thumb image and the tile placeholder, where the icon and list rows load the
        // background image with the event placeholder.
        ImageLoader.ImageRequest
            .forUri(iconView, viewModel.getThumbImage())
            .setPlaceholderRes(DrawableIds.tile_placeholder)
            .load();
    }


}
