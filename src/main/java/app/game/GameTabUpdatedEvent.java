/*
 * Event object that carries one GameTab, fixed at construction.
 */
package app.game;

public class GameTabUpdatedEvent {

    private final GameTab item;

    /**
     * Default constructor.
     */
    public GameTabUpdatedEvent(GameTab item) {
        this.item = item;
    }

    /**
     * @return the item
     */
    public GameTab getItem() {
        return item;
    }

}
