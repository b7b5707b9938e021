/*
 * Reads voting settings from AppConfig and SemanticStrings on every call, keeping no state of its
 * own.
 */
package app.voting;

import app.config.AppConfig;
import app.config.SemanticStrings;

public class VotingConfig {

    public String getCategoryId() {
        // The category id is the configured voting detail display type, compared against items by
        // VotingFavoriteFactory.
        return AppConfig.getVotingDetailDisplayType();
    }

    public String getCategoryName() {
        // This is the "already voted" text, which VotingFavorite shows when a second vote is
        // blocked.
        return SemanticStrings.getVotingAlreadyVoted();
    }

    public boolean isCategoryEnabled() {
        return AppConfig.isVotingEnabled();
    }
}
