package com.urbanairship.channel;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for Airship's AirshipChannel: this install's channel id and its tags, changed through
 * a TagEditor that applies its adds and removes together.
 */
public class AirshipChannel {

    /**
     * Airship's channel id is null until the channel is registered; this stub has one from
     * construction.
     */
    private final String id = UUID.randomUUID().toString();
    private final Set<String> tags = new LinkedHashSet<>();

    public String getId() {
        return id;
    }

    public synchronized Set<String> getTags() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(tags));
    }

    public TagEditor editTags() {
        return new TagEditor();
    }

    public class TagEditor {
        private final Set<String> toAdd = new LinkedHashSet<>();
        private final Set<String> toRemove = new LinkedHashSet<>();

        public TagEditor addTag(String tag) {
            toRemove.remove(tag);
            toAdd.add(tag);
            return this;
        }

        public TagEditor addTags(Set<String> tags) {
            for (String tag : tags) addTag(tag);
            return this;
        }

        public TagEditor removeTag(String tag) {
            toAdd.remove(tag);
            toRemove.add(tag);
            return this;
        }

        public TagEditor removeTags(Set<String> tags) {
            for (String tag : tags) removeTag(tag);
            return this;
        }

        public void apply() {
            synchronized (AirshipChannel.this) {
                tags.removeAll(toRemove);
                tags.addAll(toAdd);
            }
        }
    }
}
