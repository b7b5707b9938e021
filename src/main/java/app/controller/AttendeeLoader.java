/*
 * Pages through one channel's messages: init and refresh load from the start, and each onLastSeen
 * with a new id asks MessageManager for the messages after it. Each load's callback rereads the
 * store's visible messages on the UI thread and, unless the loader is paused, tells the listener.
 */
package app.controller;

import com.selbero.azimov.model.Message2;

import java.util.ArrayList;
import java.util.List;

import app.callbacks.DataListener;
import app.social.db.MessageStore;
import app.sync.MessageManager;
import app.util.AppUtil;
import controller.MessageListener;

/**
 * Loads the attendee message stream of one channel (a hash tag serial): the server's messages are
 * stored by MessageManager and read back from MessageStore, page after page from the last one seen.
 */
public class AttendeeLoader implements MessageListener {
    private final DataListener listener;
    private final MessageStore store = MessageStore.create();
    private List<Message2> data = new ArrayList<>();
    private String channelSerial;
    private String lastLoaded;
    private boolean paused;
    private boolean complete;

    public AttendeeLoader(DataListener listener) {
        this.listener = listener;
    }

    public void init(String channelSerial) {
        this.channelSerial = channelSerial;
        store.setFilterSerial(channelSerial);
        refresh();
    }

    public List<Message2> getData() {
        return data;
    }

    public boolean isComplete() {
        return complete;
    }

    public void pause() {
        paused = true;
    }

    public void refresh() {
        paused = false;
        complete = false;
        lastLoaded = null;
        load(null);
    }

    @Override
    public void onLastSeen(String uuid) {
        // A repeated id, a pause or an empty last page stops paging, and refresh clears all three.
        // The id is recorded before loading, so a second call with it does nothing.
        if (!paused && !complete && !uuid.equals(lastLoaded)) {
            lastLoaded = uuid;
            load(uuid);
        }
    }

    private void load(String sinceId) {
        MessageManager.getInstance().loadMessages(messages -> AppUtil.runOnUiThread(() -> {
            // An empty page marks the stream complete. data is replaced with the store's whole
            // visible list, not appended to, and is updated even while paused.
            complete = messages.isEmpty();
            data = store.getVisibleMessages();
            if (!paused) {
                listener.onDataLoaded();
            }
        }), channelSerial, sinceId);
    }
}
