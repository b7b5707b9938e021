package com.urbanairship.actions;

import com.urbanairship.messagecenter.actions.MessageCenterAction;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Airship's ActionRegistry: each action under its long and short names; an entry's
 * default action can be replaced.
 */
public class ActionRegistry {

    private final Map<String, Entry> entries = new HashMap<>();

    /**
     * Registers only two defaults; Airship's registry also registers its other built-in actions,
     * such as the tag and open-URL actions.
     */
    public ActionRegistry() {
        register(new MessageCenterAction(), "open_mc_action", "^mc");
        register(new DeepLinkAction(), "deep_link_action", "^d");
    }

    public synchronized Entry register(Action action, String... names) {
        Entry entry = new Entry(action);
        for (String name : names) entries.put(name, entry);
        return entry;
    }

    public synchronized Entry getEntry(String name) {
        return entries.get(name);
    }

    public static class Entry {
        private volatile Action defaultAction;

        Entry(Action defaultAction) {
            this.defaultAction = defaultAction;
        }

        public Action getDefaultAction() {
            return defaultAction;
        }

        public void setDefaultAction(Action action) {
            defaultAction = action;
        }
    }
}
