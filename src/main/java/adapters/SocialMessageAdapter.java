/*
 * Shows Message2 entries in a RecyclerView and, as rows are bound, may report a last-seen message
 * id to a listener. The channel id selects the preference keys that hold the stored last-seen id
 * and last-message id. setMessages replaces the whole list and redraws; without a listener set, no
 * report is made.
 */
package adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.selbero.azimov.model.Message2;
import com.selbero.azimov.model.PreferencesStore;
import controller.MessageListener;
import holders.SocialMessageViewHolder;
import app.res2.LayoutRes;
import app.util.HashtagUtil;

import java.util.ArrayList;
import java.util.List;

public class SocialMessageAdapter extends RecyclerView.Adapter<SocialMessageViewHolder> {
    /**
     * Starts empty so the count is 0 before setMessages; setMessages keeps the passed list
     * reference.
     */
    List<Message2> messages = new ArrayList<>();
    private String channelId;
    private MessageListener messageListener;

    @Override
    public SocialMessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View viewitem = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.socialMessageRow, parent, false);
        return new SocialMessageViewHolder(viewitem);
    }

    @Override
    public void onBindViewHolder(SocialMessageViewHolder viewHolder, int position) {
        Message2 message = messages.get(position);
        viewHolder.bind(message);
        // Runs on every bind, so scrolling back over a row can report again.
        notifyLastSeen(message.getSecondLabel(), position);

    }

    /**
     * A message whose second label equals the stored last-seen id reports that label; otherwise
     * only the final row reports, using the stored last-message id. Example: with 5 items, binding
     * position 4 with a different label reports the stored last-message id, while position 2
     * reports nothing. An empty stored value also reports nothing.
     */
    private void notifyLastSeen(String uuid, int position) {
        String key = PreferencesStore.getDefaultPreferences()
                .getString(
                        "last_social_message_id" + HashtagUtil.userSuffix(channelId),
                        ""
                );

        if (messageListener != null) {

            if (!key.equals(uuid)) {
                if (position == getItemCount() -1) {
                    uuid = PreferencesStore.getDefaultPreferences()
                            .getString(HashtagUtil.lastSocialMessageKey(channelId), "");
                } else {

                    uuid = null;
                }
            }

            if (!TextUtils.isEmpty(uuid)) {
                messageListener.onLastSeen(uuid);
            }

        }
    }

    public void setMessageListener(MessageListener messageListener) {
        this.messageListener = messageListener;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }


    public void setMessages(List<Message2> messages) {
        this.messages = messages;
        notifyDataSetChanged();

    }

    @Override
    public int getItemCount() {
        return messages.size();

    }
}
