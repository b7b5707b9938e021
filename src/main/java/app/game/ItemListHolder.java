/*
 * Holds a list of GameTab items, keeping the caller's list reference rather than a copy.
 */
package app.game;

import java.util.ArrayList;

public class ItemListHolder {

    private final ArrayList<GameTab> items;

    /**
     * Default constructor.
     */
    public ItemListHolder(ArrayList<GameTab> items) {
        this.items = items;
    }

    /**
     * @return the items
     */
    public ArrayList<GameTab> getItems() {
        return items;
    }

}
