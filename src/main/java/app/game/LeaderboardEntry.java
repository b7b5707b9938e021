/*
 * Holds one leaderboard row parsed from JSON: rank, display name, points and attendee id.
 */
package app.game;

import org.json.JSONObject;

/**
 * Leaderboard entry
 *
 */
public class LeaderboardEntry {

    private int rank;
    private String name;
    private int points;
    private long id;

    /**
     * Missing keys give 0 for the numbers and an empty name instead of throwing an exception.
     */
    public LeaderboardEntry(JSONObject json) {
        this.rank = json.optInt("rank");
        this.name = json.optString("name");
        this.points = json.optInt("points");
        this.id = json.optLong("id");
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getPoints() {
        return points;
    }

    public int getRank() {
        return rank;
    }
}
