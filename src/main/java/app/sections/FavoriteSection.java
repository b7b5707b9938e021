package app.sections;

import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.view.FavoriteView;

import app.events.FavoriteGroup;
import app.favorites.FavoriteTypes;
import app.res2.LayoutRes;
import app.res2.ResourceIds;
import app.ui.details.LifecycleHooks;
import app.ui.details.ScreenHost;
import app.config.SemanticStrings;
import app.sync.AttendeeApi;
import app.bus.EventBus;

import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.DataObject;

import io.Subscribe;

/**
 * A favorite-able content section.
 *
 */
public class FavoriteSection extends DetailsSection implements LifecycleHooks {
    /**
     * Create this content section using the information provided.
     *
     * @param cursor       the cursor
     * @param host         the screen host
     * @param dataEntity   the entity holding the data
     */
    public FavoriteSection(final Cursor cursor, final ScreenHost host, final DataObject dataEntity) {
        super(cursor, host, dataEntity);
    }

    /**
     * Trigger the favorite click button.
     *
     * @param view the view
     */
    private static void triggerFavoriteClick(final View view) {
        // Clicks anywhere on the section are forwarded to the favorite button.
        final View favoriteView = view.findViewById(ResourceIds.favorite_button);
        favoriteView.performClick();
    }

    /**
     * Refresh the label for the favorite button.
     *
     * @param view The view to rebind
     */
    private void refreshFavoriteLabel(final View view) {
        if (view != null) {
            // Refresh the label
            final TextView favoritesButton = view.findViewById(ResourceIds.favorite_label);
            // The label follows the model's pinned state, upper-cased.
            favoritesButton.setText(getFavoriteLabel(model.isPinned()));
        }
    }

    /**
     * Return the label text for this item.
     *
     * @param pinned the flag indicating if item is added as a favorite already
     * @return the label text
     */
    protected String getFavoriteLabel(boolean pinned) {
        final String normalLabel = SemanticStrings.getDetailFavoriteAdd(model.getTableName()).toUpperCase();
        final String pinnedLabel = SemanticStrings.getDetailFavoriteAdded(model.getTableName()).toUpperCase();
        return (pinned) ? pinnedLabel : normalLabel;
    }

    /**
     * Return a flag indicating if this details item is available to be favorited.
     *
     * @return a flag indicating if this details item is available to be favorited
     */
    protected boolean isFavoriteAvailable() {
        // The signed-in user's own attendee profile cannot be favourited.
        if (model instanceof Attendee && model.getSerial() == AttendeeApi.getInstance().getUserId()) {
            return false;
        }

        final String displayType = model.getDetailsDisplayType();
        // Models without a details display type are never favouritable.
        if (TextUtils.isEmpty(displayType)) {
            return false;
        }

        return FavoriteTypes.getInstance().isFavoritable(displayType);
    }

    /**
     * Create the favorite view.
     * @param container the container
     * @return the view
     */
    @Override
    protected View createContentView(final ViewGroup container) {
        final View favoriteView = LayoutInflater.from(container.getContext()).inflate(LayoutRes.favorite_section, container, false);
        final FragmentActivity activity = getActivityOrNull();

        // Without an activity the button stays unbound and the section has no click handling.
        if (activity != null) {
            final FavoriteView favoriteButton = favoriteView.findViewById(ResourceIds.favorite_button);
            favoriteButton.bindToItem(model, "", activity);

            // Update the label
            refreshFavoriteLabel(favoriteView);

            favoriteView.setOnClickListener(view -> triggerFavoriteClick(view));
        }

        return favoriteView;
    }

    @Override
    public void onRestart() {
        // Registration is tied to onRestart and onPause; the section only hears favorite changes
        // while the screen is active.
        EventBus.register(this);
    }

    @Override
    public ItemState getStatus() {
        return isFavoriteAvailable() ? super.getStatus() : ItemState.NOT_ATTACHED;
    }

    @Override
    public void onPause() {
        EventBus.unregister(this);
    }

    @Subscribe
    public void onFavoriteChange(final FavoriteGroup group) {
        // Only groups containing this model refresh the label; view may be null before creation,
        // which refreshFavoriteLabel tolerates.
        if (group.findItem(model) != null) {
            refreshFavoriteLabel(view);
        }
    }

    /**
     * This section is not cacheable.
     */
    @Override
    public boolean isGrouped() {
        // Not cached, so the pinned label and availability are rebuilt whenever the screen is
        // shown again.
        return false;
    }
}
