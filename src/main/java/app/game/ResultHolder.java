/*
 * Wraps one GameUserStats result, fixed at construction, so it can be passed around as a single
 * object.
 */
package app.game;

public class ResultHolder {

    private final GameUserStats result;

    /**
     * Default constructor.
     */
    public ResultHolder(GameUserStats result) {
        this.result = result;
    }

    /**
     * @return the result
     */
    public GameUserStats getResult() {
        return result;
    }

}
