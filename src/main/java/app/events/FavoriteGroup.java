/*
 * Groups favorite entries, each wrapping a data model, under an owner held only weakly. Lookups
 * scan the list in order: findItem() by model equality, returning the first match or null, and
 * containsType() by exact class.
 */
package app.events;

import app.model.FavoriteStatus;

import com.selbero.azimov.model.DataObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FavoriteGroup {

    public final WeakReference<Object> owner;

    private List<GroupEntry> items = new ArrayList<>();

    public FavoriteGroup(FavoriteStatus status, DataObject model, Object owner) {
        items.add(new GroupEntry(model));
        this.owner = new WeakReference<>(owner);
    }

    /**
     * Returns a copy, so callers cannot change the group's list through it.
     */
    public List<GroupEntry> getItems() {
        return new ArrayList<>(this.items);
    }

    public GroupEntry findItem(DataObject model) {
        for (int i = 0; i < this.items.size(); i++) {
            GroupEntry entry = this.items.get(i);
            if (entry.model != null && entry.model.equals(model)) {
                return entry;
            }
        }
        return null;
    }

    public boolean containsType(Class<?> clazz) {
        for (int i = 0; i < this.items.size(); i++) {
            GroupEntry entry = this.items.get(i);
            // Compares classes with equals(), so a subclass of clazz does not match.
            if (entry != null && entry.model != null && entry.model.getClass().equals(clazz)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null list keeps the empty default; a non-null list is used as is, so later changes by the
     * caller show in the group.
     */
    public FavoriteGroup(List<GroupEntry> items, Object owner) {
        if (items != null) {
            this.items = items;
        }
        this.owner = new WeakReference<>(owner);
    }

    public static class GroupEntry {
        public final DataObject model;

        public GroupEntry(DataObject model) {
            this.model = model;
        }
    }

}
