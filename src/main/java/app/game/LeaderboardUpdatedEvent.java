/*
 * Event carrying a new leaderboard entry list, which is handed on by reference.
 */
package app.game;

import java.util.ArrayList;

/**
 * Event broadcast when leaderboard data is updated.
 *
 */
public class LeaderboardUpdatedEvent {
    private final ArrayList<LeaderboardEntry> entries;

    public LeaderboardUpdatedEvent(ArrayList<LeaderboardEntry> entries) {
        this.entries = entries;
    }

    public ArrayList<LeaderboardEntry> getEntries() {
        return entries;
    }


}
