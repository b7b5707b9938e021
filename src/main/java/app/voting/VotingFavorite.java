/*
 * Turns the favorite control into a vote button: icon, title, subtitle and action labels follow
 * the favorite status, and voting is blocked when another active favorite of the same voting type
 * shares this item's first session id. Otherwise it syncs favorites for a signed-in attendee when
 * sync is on, then toggles.
 */
package app.voting;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.EventType;
import com.selbero.azimov.view.FavoriteView;

import app.config.SemanticStrings;
import app.engagement.FavoritesStore;
import app.events.FavoritePresenter;
import app.model.FavoriteStatus;
import app.messages.MessageBuilder;
import snackbar.SnackbarBuilder;
import app.res2.ResIdsSecond;
import app.sync.AttendeeApi;
import app.sync.FavoriteSyncApi;
import app.ui.details.FavoriteItem;

public class VotingFavorite extends FavoritePresenter {
    private final String votingId;
    private final String votingName;

    public VotingFavorite(DataObject item, String id, String name) {
        super(item);
        votingId = id;
        votingName = name;
        // Passes a non-empty key; setKey below ignores empty keys, while getKey returns the header
        // text rather than the stored key.
        setKey("voting");
    }

    @Override
    protected int getIconStyle() {
        // Uses the status field directly; anything other than FAVORITED gets the plain vote icon.
        switch (status) {
            case FAVORITED:
                return ResIdsSecond.ic_voted;
            case UNFAVORITED:
            case UNSET:
            default:
                return ResIdsSecond.ic_vote;
        }
    }

    @Override
    public String getTitle() {
        return SemanticStrings.getFavoriteVoteOption();
    }

    @Override
    public String getSubtitle() {
        final FavoriteStatus status = currentStatus();
        // Unlike the icon, this reads currentStatus(); a status outside the listed cases gives an
        // empty subtitle.
        switch (status) {
            case FAVORITED:
                return SemanticStrings.getVotedButtonText();
            case UNFAVORITED:
            case UNSET:
                return SemanticStrings.getFavoriteVote();

        }

        return "";
    }

    @Override
    public View.OnClickListener getClickListener(final FragmentActivity activity, FavoriteView favoriteView) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks pass no callback and a fixed position of 2.
                toggleFavorite(null, activity, 2);
            }
        };
    }

    @Override
    public String getId() {
        final FavoriteStatus status = currentStatus();
        // Returns an action label rather than an identifier: the remove-vote text once voted,
        // otherwise the vote-for-this text, and null for any other status.
        switch (status) {
            case FAVORITED:
                return SemanticStrings.getFavoriteRemoveVote();
            case UNFAVORITED:
            case UNSET:
                return SemanticStrings.getFavoriteVoteForThis();

        }

        return null;
    }

    @Override
    public FavoriteStatus toggleFavorite(FavoriteItem.FavoriteCallback callback, Activity activity, int position) {
        // Check whether any of the favorites satisfies the condition that there exist another favorite with same session id,
        // and both of their voting id are the same.
        if (status != FavoriteStatus.FAVORITED) {
            String activeSerials = FavoritesStore.getActiveSerials();
            if (!TextUtils.isEmpty(activeSerials)) {
                String[] serials = activeSerials.split(",");
                for (String key : serials) {
                    DataObject favoriteItem = new EventType(Long.parseLong(key));
                    String currentSessionId = item.getSessionIds().split(",")[0];
                    // Example: this item's sessions are "s1,s2" and an active favorite of the
                    // voting type has sessions "s1"; the first ids match, so the message shows and
                    // the status is returned without toggling.
                    if (favoriteItem.getDetailsDisplayType().equals(votingId) && favoriteItem.getSessionIds().split(",")[0].equals(currentSessionId)) {
                        MessageBuilder messageBuilder = SnackbarBuilder.from(activity);
                        if (messageBuilder != null) {
                            messageBuilder.message(votingName).show();
                        }
                        return currentStatus();
                    }
                }
            }
        }
        // Sync runs before the toggle, and only for a signed-in attendee with favorite sync
        // enabled.
        if (AttendeeApi.getInstance().isLoggedIn() && FavoriteSyncApi.getInstance().isFavoriteSyncEnabled()) {
            FavoriteSyncApi.getInstance().sync(null);
        }
        return toggle();
    }

    @Override
    public String getKey() {
        return SemanticStrings.getVotingHeaderText();
    }

    @Override
    public void setKey(String key) {
        if (!TextUtils.isEmpty(key)) {
            super.setKey(key);
        }
    }
}
