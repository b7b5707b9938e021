/*
 * Holds the user's rank, player count and score, read from a JSON object; each absent key leaves
 * its value null.
 */
package app.game;

import org.json.JSONObject;

/**
 * Rank, player count and score of the current game user.
 */
public class GameUserStats {

    private Integer rank;
    private Integer players;
    private Integer score;

    public Integer getScore() {
        return score;
    }

    public Integer getRank() {
        return rank;
    }

    public Integer getPlayers() {
        return players;
    }

    public GameUserStats(JSONObject json) {
        // A key that is present with a non-numeric value yields 0 from optInt, not null.
        rank = json.has("rank") ? json.optInt("rank") : null;
        players = json.has("players") ? json.optInt("players") : null;
        score = json.has("score") ? json.optInt("score") : null;
    }

    public GameUserStats() {
    }
}
