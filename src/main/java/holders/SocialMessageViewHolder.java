package holders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selbero.azimov.model.Message2;

import app.util.HashtagUtil;

/**
 * A row of the social message stream: the message text with its hash tags linked.
 */
public class SocialMessageViewHolder extends RecyclerView.ViewHolder {
    private final TextView textView;

    public SocialMessageViewHolder(View itemView) {
        super(itemView);
        textView = new TextView(itemView.getContext());
        ((ViewGroup) itemView).addView(textView);
    }

    public void bind(Message2 message) {
        textView.setText(HashtagUtil.linkHashtags(message));
    }
}
