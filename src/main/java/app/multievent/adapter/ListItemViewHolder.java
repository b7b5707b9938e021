/*
 * Event row with an image, a title and a subtitle. The constructor looks up its three views once.
 * bind keeps the inherited click, copies the title and subtitle into both text and content
 * description, and loads the background image with the event placeholder.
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

class ListItemViewHolder extends BaseItemViewHolder {

    private final ImageView iconView;
    private final TextView primaryView;
    private final TextView secondaryView;

    ListItemViewHolder(View itemView, EventSelectionListener listener) {
        super(itemView, listener);

        iconView = itemView.findViewById(ResourceIds.item_image);
        primaryView = itemView.findViewById(ResourceIds.item_title);
        secondaryView = itemView.findViewById(ResourceIds.item_subtitle);
    }

    // Binds the item's content to the primary and secondary text elements.
    @Override
    void bind(EventViewModel viewModel) {
        super.bind(viewModel);

        primaryView.setText(viewModel.getTitle());
        // The content description repeats the text, so screen readers speak the same words.
        primaryView.setContentDescription(viewModel.getTitle());

        secondaryView.setText(viewModel.getSubtitle());
        secondaryView.setContentDescription(viewModel.getSubtitle());

        // Loads the background image, unlike TileViewHolder, which loads the thumb image.
        ImageLoader.ImageRequest
            .forUri(iconView, viewModel.getBackgroundImage())
            .setPlaceholderRes(DrawableIds.event_placeholder)
            .load();
    }


}
