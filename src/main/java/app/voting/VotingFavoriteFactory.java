package app.voting;

import com.selbero.azimov.model.DataObject;

import app.details.DefaultRendererFactory;
import app.ui.details.FavoriteItem;

/**
 * Builds the default favorite item for every object, then swaps in a VotingFavorite when the
 * object's detail display type matches the voting category id.
 */
public class VotingFavoriteFactory extends DefaultRendererFactory {
    private final VotingConfig config = new VotingConfig();

    @Override
    public FavoriteItem create(DataObject item) {
        FavoriteItem favoriteItem = super.create(item);
        String votingId = config.getCategoryId();
        String votingName = config.getCategoryName();

        // The match ignores case, so "Vote" and "vote" both count; otherwise the default item
        // built above is returned.
        if (votingId.equalsIgnoreCase(item.getDetailsDisplayType())) {
            return new VotingFavorite(item, votingId, votingName);
        }
        return favoriteItem;
    }
}
